/*
 * Forwards a button press in a PairingDialogFragment to its callback, with the fragment tag, the
 * "params" bundle from its arguments, the button id, and false as the checked flag.
 */
package jp.ralrerio.pairing;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener
{
    /**
     * コンストラクタ
     * @param fragment ダイアログフラグメント
     */
    DialogClickListener(PairingDialogFragment fragment)
    {
        super();
        fragment_ = fragment;


    }

    /**
     * ダイアログ選択結果を受けて処理を通知
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment_.callback.onChoiceSelected(fragment_.getTag(), fragment_.getArguments().getBundle("params"), which, false);
    }
    /** ダイアログフラグメント*/
    final PairingDialogFragment fragment_;
}
