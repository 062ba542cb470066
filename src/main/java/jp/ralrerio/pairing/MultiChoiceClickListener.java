/*
 * Forwards a checkbox toggle in a PairingDialogFragment's multi-choice list to its callback, with
 * the fragment tag, the "params" bundle from its arguments, the item index and its new checked
 * state.
 */
package jp.ralrerio.pairing;

import android.content.DialogInterface;

class MultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener
{

    /**
     * コンストラクタ
     * @param fragment ダイアログフラグメント
     */
    MultiChoiceClickListener(PairingDialogFragment fragment)
    {
        super();
        fragment_ = fragment;
    }

    /**
     * ダイアログ選択結果を受けて処理を通知
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        fragment_.callback.onChoiceSelected(fragment_.getTag(), fragment_.getArguments().getBundle("params"), which, isChecked);
    }

    /** ダイアログフラグメント*/
    final PairingDialogFragment fragment_;
}
