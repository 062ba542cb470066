/*
 * Turns touches on an on-screen gamepad into input messages posted to a Handler, and drives the
 * gamepad's fade-out and menu timers. handleTouchEvent splits each MotionEvent by action and
 * pointer id, then handlePointerDown, the move branch and handlePointerUp hit-test the point
 * against the D-pad, three stick areas and the game buttons. They post Messages whose what field
 * names the kind (1 D-pad, 2 button, 3 raw touch, 4 raw move, 5 left stick, 6 right sticks, 7
 * release-all), each carrying a "sendValue" int array. Per-pointer arrays for pointer ids 0 to 11
 * remember what each finger holds, so move and up events release the right control. onAttach must
 * run first to set the activity, then onActivityCreated resolves view ids, bindViews supplies the
 * layout and handler, and updateLayout measures the views before hit tests see real bounds.
 */
package app.streaming.gamepad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import jp.co.ralretro.base.activity.StreamingModeActivity;
import logging.AppLogger;

/**
 * Has no views of its own until bindViews supplies the gamepad layout, the view to animate and the
 * Handler that receives every input message; all hold state and geometry live in the fields below
 * and are read and written with no locking.
 */
public class GamepadFragment extends Fragment {
    Button showButton;
    Button secondaryButton;
    ViewGroup gamepadLayout;
    View gamepadView;
    StreamingModeActivity activity;
    /**
     * Per pointer id, the D-pad angle that pointer holds: -2 when it is not on the D-pad, -1 when
     * it rests in the center, otherwise an angle from getDpadDirection.
     */
    private int[] dpadAngles = new int[12];
    /**
     * Per pointer id, the index into gameButtons that the pointer presses, or -1 for none.
     */
    private int[] gameButtonIndexes = new int[12];
    /**
     * Per pointer id, the last {x, y} sent for the left stick; -3843 in a slot marks a pointer
     * that holds no left stick. The right and second right arrays follow the same rule.
     */
    private int[][] leftStickValues;
    private int[][] rightStickValues;
    private int[][] secondRightStickValues;
    Handler handler;

    /**
     * D-pad center in window coordinates, compared directly against touch coordinates.
     */
    private int dpadCenterX;
    private int dpadCenterY;
    /**
     * Squared radii, compared against squared distances so no square root is needed; updateLayout
     * sets the inner one to 1/32 of the outer.
     */
    private int dpadOuterRadius;
    private int dpadInnerRadius;
    /**
     * Point that stick offsets and directions are measured from; updateLayout sets it equal to the
     * center.
     */
    private int leftStickOriginX;
    private int leftStickOriginY;
    private int leftStickCenterX;
    private int leftStickCenterY;
    /**
     * Window-coordinate bounds of the left area; the move branch clamps a held pointer into them.
     */
    private int leftStickLeft;
    private int leftStickTop;

    private int leftStickRight;
    private int leftStickBottom;
    /**
     * Dead zone as a squared distance from the origin: (height / 2) squared divided by 32, so a
     * 200 px area gives 10000 / 32 = 312.
     */
    private int leftStickDeadZone;
    /**
     * Half the distance from the left edge to the center, that is a quarter of the width; the
     * stick scale divides by center minus left minus this value.
     */
    private int leftStickHalfWidth;
    private int leftStickHalfHeight;
    /**
     * Set once the left stick has sent a value and cleared on release; the move branch clamps only
     * while it is set.
     */
    private boolean leftStickActive;

    /**
     * Same layout as the left stick fields, for the area resolved from analogAreaViewIds[0].
     */
    private int rightStickOriginX;
    private int rightStickOriginY;
    private int rightStickCenterX;
    private int rightStickCenterY;
    private int rightStickLeft;
    private int rightStickTop;
    private int rightStickRight;
    private int rightStickBottom;
    private int rightStickDeadZone;
    private int rightStickHalfWidth;
    private int rightStickHalfHeight;
    private boolean rightStickActive;

    /**
     * Same layout again, for analogAreaViewIds[2]; updateLayout fills it only when analogAreaCount
     * is at least 3.
     */
    private int secondRightStickOriginX;
    private int secondRightStickOriginY;
    private int secondRightStickCenterX;
    private int secondRightStickCenterY;
    private int secondRightStickLeft;
    private int secondRightStickTop;
    private int secondRightStickRight;
    private int secondRightStickBottom;
    private int secondRightStickDeadZone;
    private int secondRightStickHalfWidth;
    private int secondRightStickHalfHeight;
    private boolean secondRightStickActive;

    /**
     * One flag shared by every button whose code falls in the toggle range: true between the first
     * release, which keeps the button held, and the second, which sends the release.
     */
    private boolean gameButtonToggled;

    /**
     * Resource names of the game buttons; their order matches gameButtonCodes and decides which
     * button wins in findGameButtonIndex when bounds overlap.
     */
    private final String[][] gameButtonResNames = {
            {"gamepad_1_button", "id"},
            {"gamepad_2_button", "id"},
            {"gamepad_3_button", "id"},
            {"gamepad_4_button", "id"},
            {"gamepad_l_button", "id"},
            {"gamepad_r_button", "id"},
            {"gamepad_lt_button", "id"},
            {"gamepad_rt_button", "id"},
            {"gamepad_rr_button", "id"},
            {"gamepad_start", "id"},
            {"gamepad_back", "id"}};
    /**
     * D-pad arrows in the order up, down, right, left; updateDpadArrows indexes dpadViewIds by
     * this order.
     */
    private final String[][] dpadResNames = {
            {"gamepad_dpad_up", "id"},
            {"gamepad_dpad_down", "id"},
            {"gamepad_dpad_right", "id"},
            {"gamepad_dpad_left", "id"}};
    /**
     * Number of analog areas updateLayout measures; onActivityCreated sets it to the length of
     * analogAreaResNames.
     */
    private int analogAreaCount = 0;
    /**
     * Index 0 is the right area and index 1 the left area, matching the order updateLayout reads
     * analogAreaViewIds.
     */
    private final String[][] analogAreaResNames = {
            {"gamepad_r_area", "id"},
            {"gamepad_l_area", "id"}};
    /**
     * Arrow order matches the directions computeAnalogValue returns: 0 up, 1 down, 2 right, 3
     * left, 4 right-up, 5 right-down, 6 left-up, 7 left-down.
     */
    private final String[][] leftAreaArrowResNames = {
            {"gamepad_l_area_up", "id"},
            {"gamepad_l_area_down", "id"},
            {"gamepad_l_area_right", "id"},
            {"gamepad_l_area_left", "id"},
            {"gamepad_l_area_right_up", "id"},
            {"gamepad_l_area_right_down", "id"},
            {"gamepad_l_area_left_up", "id"},
            {"gamepad_l_area_left_down", "id"}};
    private final String[][] rightAreaArrowResNames = {
            {"gamepad_r_area_up", "id"},
            {"gamepad_r_area_down", "id"},
            {"gamepad_r_area_right", "id"},
            {"gamepad_r_area_left", "id"},
            {"gamepad_r_area_right_up", "id"},
            {"gamepad_r_area_right_down", "id"},
            {"gamepad_r_area_left_up", "id"},
            {"gamepad_r_area_left_down", "id"}};
    /**
     * Resolved view ids, filled by onActivityCreated in the same order as the name arrays above.
     */
    private int[] dpadViewIds = new int[4];
    private int[] analogAreaViewIds = new int[3];
    private int[] leftAreaArrowIds = new int[8];
    private int[] rightAreaArrowIds = new int[8];

    /**
     * Code sent in the button message for the entry of gameButtonResNames at the same index.
     */
    private final int[] gameButtonCodes = new int[]{3, 4, 1, 2, 5, 6, 7, 8, 11, 19, 9};
    /**
     * Starts at the array size; onActivityCreated lowers it to the 11 named buttons, and every
     * loop over gameButtons stops at this count.
     */
    private int gameButtonCount = 12;
    private ViewBounds[] gameButtons = new ViewBounds[12];
    /**
     * 1 after an ACTION_DOWN stopped the fade-out timer, so the matching ACTION_UP restarts it; 0
     * otherwise.
     */
    private int fadeoutArmed = 0;


    private FadeoutThread fadeoutThread;
    private MenuFadeoutThread menuFadeoutThread;
    /**
     * True while the rest of the gesture that woke a faded-out gamepad is being swallowed.
     */
    private boolean fadeInGesture;
    volatile long pendingTimestamp;
    /**
     * Time of the latest touch in milliseconds; volatile, so a write here is visible to any other
     * thread that reads it.
     */
    volatile long lastInputTime;
    long gamepadTimeoutMs = 5000L;
    /**
     * Derived in onAttach and onResume: true only when the gamepad is shown and the vibration
     * preference is set.
     */
    private boolean vibrationEnabled = false;
    /**
     * Tested before every other control on a pointer down; it carries code -1.
     */
    private ViewBounds specialButton = new ViewBounds(this, R.id.gamepad_special_button, -1, null);
    long fadeoutDelayMs = 3000L;
    /**
     * Last arrow direction drawn for the right and left areas, -1 for none; updateArrowStates
     * skips the redraw when a direction repeats.
     */
    private int lastRightDirection = -1;
    private int lastLeftDirection = -1;
    /**
     * Posted by showButtonsTemporarily with a 500 ms delay.
     */
    private final Runnable hideButtonsTask = new FadeRunnable(this);

    /**
     * Only the three stick arrays need allocating; every other assignment restates Java's zero
     * default, and the sentinel values are filled later by onActivityCreated.
     */
    public GamepadFragment() {
        this.leftStickValues = new int[12][2];
        this.rightStickValues = new int[12][2];
        this.secondRightStickValues = new int[12][2];
        this.dpadCenterX = 0;
        this.dpadCenterY = 0;
        this.dpadOuterRadius = 0;
        this.dpadInnerRadius = 0;
        this.leftStickOriginX = 0;
        this.leftStickOriginY = 0;
        this.leftStickCenterX = 0;
        this.leftStickCenterY = 0;
        this.leftStickLeft = 0;
        this.leftStickTop = 0;
        this.leftStickRight = 0;
        this.leftStickBottom = 0;
        this.leftStickDeadZone = 0;
        this.leftStickHalfWidth = 0;
        this.leftStickHalfHeight = 0;
        this.leftStickActive = false;
        this.rightStickOriginX = 0;
        this.rightStickOriginY = 0;
        this.rightStickCenterX = 0;
        this.rightStickCenterY = 0;
        this.rightStickLeft = 0;
        this.rightStickTop = 0;
        this.rightStickRight = 0;
        this.rightStickBottom = 0;
        this.rightStickDeadZone = 0;
        this.rightStickHalfWidth = 0;
        this.rightStickHalfHeight = 0;
        this.rightStickActive = false;
        this.secondRightStickOriginX = 0;
        this.secondRightStickOriginY = 0;
        this.secondRightStickCenterX = 0;
        this.secondRightStickCenterY = 0;
        this.secondRightStickLeft = 0;
        this.secondRightStickTop = 0;
        this.secondRightStickRight = 0;
        this.secondRightStickBottom = 0;
        this.secondRightStickDeadZone = 0;
        this.secondRightStickHalfWidth = 0;
        this.secondRightStickHalfHeight = 0;
        this.secondRightStickActive = false;
        this.gameButtonToggled = false;

    }

    /**
     * Resolves every gamepad view id by name and resets all hold state; it needs this.activity
     * from onAttach, since ids are looked up in the activity's package.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Collects all 33 names (11 buttons, 4 D-pad arrows, 2 areas, 8 + 8 area arrows) in one
        // list so they resolve in a single pass; 50 rows leave spare room.
        String[][] resNames = new String[50][2];
        this.fadeoutArmed = 0;
        // Geometry is zeroed so stale bounds from an earlier activity cannot match a touch before
        // updateLayout measures again.
        this.dpadCenterX = 0;
        this.dpadCenterY = 0;
        this.dpadOuterRadius = 0;
        this.dpadInnerRadius = 0;
        this.leftStickOriginX = 0;
        this.leftStickOriginY = 0;
        this.leftStickCenterX = 0;
        this.leftStickCenterY = 0;
        this.leftStickLeft = 0;
        this.leftStickTop = 0;
        this.leftStickRight = 0;
        this.leftStickBottom = 0;
        this.leftStickDeadZone = 0;
        this.leftStickHalfWidth = 0;
        this.leftStickHalfHeight = 0;
        this.leftStickActive = false;
        this.rightStickOriginX = 0;
        this.rightStickOriginY = 0;
        this.rightStickCenterX = 0;
        this.rightStickCenterY = 0;
        this.rightStickLeft = 0;
        this.rightStickTop = 0;
        this.rightStickRight = 0;
        this.rightStickBottom = 0;
        this.rightStickDeadZone = 0;
        this.rightStickHalfWidth = 0;
        this.rightStickHalfHeight = 0;
        this.rightStickActive = false;
        this.secondRightStickOriginX = 0;
        this.secondRightStickOriginY = 0;
        this.secondRightStickCenterX = 0;
        this.secondRightStickCenterY = 0;
        this.secondRightStickLeft = 0;
        this.secondRightStickTop = 0;
        this.secondRightStickRight = 0;
        this.secondRightStickBottom = 0;
        this.secondRightStickDeadZone = 0;
        this.secondRightStickHalfWidth = 0;
        this.secondRightStickHalfHeight = 0;
        this.secondRightStickActive = false;
        // Index of the next free row in resNames, advanced by each of the five copy loops.
        int count = 0;

        int index;
        for (index = 0; index < this.gameButtonResNames.length; ++index) {
            resNames[count][0] = this.gameButtonResNames[index][0];
            resNames[count][1] = this.gameButtonResNames[index][1];
            ++count;
        }

        for (index = 0; index < this.dpadResNames.length; ++index) {
            resNames[count][0] = this.dpadResNames[index][0];
            resNames[count][1] = this.dpadResNames[index][1];
            ++count;
        }

        for (index = 0; index < this.analogAreaResNames.length; ++index) {
            resNames[count][0] = this.analogAreaResNames[index][0];
            resNames[count][1] = this.analogAreaResNames[index][1];
            ++count;
        }

        for (index = 0; index < this.leftAreaArrowResNames.length; ++index) {
            resNames[count][0] = this.leftAreaArrowResNames[index][0];
            resNames[count][1] = this.leftAreaArrowResNames[index][1];
            ++count;
        }

        for (index = 0; index < this.rightAreaArrowResNames.length; ++index) {
            resNames[count][0] = this.rightAreaArrowResNames[index][0];
            resNames[count][1] = this.rightAreaArrowResNames[index][1];
            ++count;
        }

        // getIdentifier returns 0 for a name it cannot find in the package, and that 0 is stored
        // like any other id.
        int[] resIds = new int[count];

        for (index = 0; index < count; ++index) {
            resIds[index] = this.getResources().getIdentifier(resNames[index][0], resNames[index][1], this.activity.getPackageName());
        }

        // Sentinels for all 12 pointer ids: -2 no D-pad, -1 no button, -3843 no stick value.
        for (index = 0; index < this.dpadAngles.length; ++index) {
            this.dpadAngles[index] = -2;
        }

        for (index = 0; index < this.gameButtonIndexes.length; ++index) {
            this.gameButtonIndexes[index] = -1;
        }

        for (index = 0; index < this.leftStickValues.length; ++index) {
            this.leftStickValues[index][0] = -3843;
            this.leftStickValues[index][1] = -3843;
        }

        for (index = 0; index < this.rightStickValues.length; ++index) {
            this.rightStickValues[index][0] = -3843;
            this.rightStickValues[index][1] = -3843;
        }

        for (index = 0; index < this.secondRightStickValues.length; ++index) {
            this.secondRightStickValues[index][0] = -3843;
            this.secondRightStickValues[index][1] = -3843;
        }

        // idIndex walks resIds in the order the names were appended, so the five loops below must
        // stay in the same order as the five loops above.
        int idIndex = 0;
        // 11 buttons, so gameButtons[11] stays unused.
        this.gameButtonCount = this.gameButtonResNames.length;

        for (index = 0; index < this.gameButtonCount; ++index) {
            // Each ViewBounds pairs a button's view id with the code at the same index of
            // gameButtonCodes.
            this.gameButtons[idIndex] = new ViewBounds(this, resIds[index], this.gameButtonCodes[index], null);
            ++idIndex;
        }

        for (index = 0; index < this.dpadResNames.length; ++index) {
            this.dpadViewIds[index] = resIds[idIndex];
            ++idIndex;
        }

        for (index = 0; index < this.analogAreaResNames.length; ++index) {
            this.analogAreaViewIds[index] = resIds[idIndex];
            ++idIndex;
        }

        this.analogAreaCount = this.analogAreaResNames.length;

        for (index = 0; index < this.leftAreaArrowResNames.length; ++index) {
            this.leftAreaArrowIds[index] = resIds[idIndex];
            ++idIndex;
        }

        for (index = 0; index < this.rightAreaArrowResNames.length; ++index) {
            this.rightAreaArrowIds[index] = resIds[idIndex];
            ++idIndex;
        }

        // A zero center Y lets updateLayout measure that part on its next call; a non-zero value
        // keeps the current geometry, and the second right area is given 1 here, so updateLayout
        // leaves its geometry at zero.
        this.dpadCenterY = 0;
        this.rightStickCenterY = 0;
        this.secondRightStickCenterY = 1;
        this.leftStickCenterY = 0;
    }

    /**
     * Stops the fade timer unless the activity is input-only, and halts the menu timer; onResume
     * restarts the fade timer, but the menu timer is recreated only by the next tap on the special
     * button.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!this.activity.isInputOnly()) {
            this.stopFadeout();
        }
        MenuFadeoutThread thread = this.menuFadeoutThread;
        if (thread != null) {
            thread.halt();
        }

        this.menuFadeoutThread = null;
    }

    /**
     * The cast requires the host to be a StreamingModeActivity, or a ClassCastException is thrown.
     * Vibration is read from preferences only when the gamepad is shown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (StreamingModeActivity) context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
        boolean gamepadShown = preferences.getBoolean("streaming_gamepad_show_checkbox_key", true);
        if (gamepadShown) {
            this.vibrationEnabled = preferences.getBoolean("streaming_vibration_checkbox_key", false);
        } else {
            this.vibrationEnabled = false;
        }

        // Input-only mode runs without the fade timer throughout this class.
        if (gamepadShown && !this.activity.isInputOnly()) {
            this.startFadeout();
        }
        // findViewById returns null when the activity has no such view; if showButton is null,
        // showButtons and showButtonsTemporarily return without doing anything.
        this.showButton = activity.findViewById(R.id.streaming_gamepad_show_button);
        this.secondaryButton = activity.findViewById(R.id.button2);
    }

    /**
     * A Fragment built without a layout id returns null from the base method, so this fragment has
     * no view of its own; the gamepad views arrive through bindViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, bundle);
    }

    /**
     * Repeats the preference reads of onAttach so changes made while paused take effect;
     * startFadeout stops any timer still running before starting a new one.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
        boolean gamepadShown = preferences.getBoolean("streaming_gamepad_show_checkbox_key", true);
        if (gamepadShown) {
            this.vibrationEnabled = preferences.getBoolean("streaming_vibration_checkbox_key", false);
        } else {
            this.vibrationEnabled = false;
        }

        if (gamepadShown && !this.activity.isInputOnly()) {
            this.startFadeout();
        }
    }

    public void showButtons() {
        if (this.showButton == null) {
            return;
        }
        showButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the event is swallowed to fade the gamepad back in; every event
     * handled as gamepad or raw input returns false.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        FadeoutThread thread = this.fadeoutThread;
        // The rest of the gesture that brought the gamepad back is consumed too, up to its UP or
        // CANCEL.
        if (this.fadeInGesture) {
            this.fadeInGesture = event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_CANCEL;
            return true;
        }
        // A touch on a faded-out gamepad only fades it in and counts as input; it is not passed on
        // as a press.
        if (thread != null && thread.isFadedOut()) {
            this.fadeoutThread.fadeIn();
            this.lastInputTime = System.currentTimeMillis();
            this.fadeInGesture = event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_CANCEL;
            return true;
        }
        // Read on every event, so a preference change applies to the next touch; when false, every
        // pointer goes out as raw touch messages.
        boolean gamepadShown = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext())
                .getBoolean("streaming_gamepad_show_checkbox_key", true);
        int action = event.getActionMasked();
        int pointerId;
        int actionIndex;
        switch (action) {
            // ACTION_DOWN is always pointer index 0. The fade timer is stopped while a finger is
            // down, and fadeoutArmed remembers to restart it on ACTION_UP.
            case MotionEvent.ACTION_DOWN:
                pointerId = event.getPointerId(0);
                this.handlePointerDown((int) event.getX(), (int) event.getY(), pointerId, gamepadShown);
                if (!this.activity.isInputOnly()) {
                    this.stopFadeout();
                    this.fadeoutArmed = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
                pointerId = event.getPointerId(0);
                this.handlePointerUp((int) event.getX(), (int) event.getY(), pointerId, gamepadShown);
                // Restarted only after a DOWN armed it and only if the gamepad is shown; fingers
                // lifting through ACTION_POINTER_UP never restart it.
                if (gamepadShown && this.fadeoutArmed != 0) {
                    this.fadeoutArmed = 0;
                    if (!this.activity.isInputOnly()) {
                        this.startFadeout();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE batches every active pointer, so each is handled by its own id; ids 12
                // and above are dropped entirely, with no raw message either.
                for (int pointerIndex = 0; pointerIndex < event.getPointerCount(); ++pointerIndex) {
                    pointerId = event.getPointerId(pointerIndex);
                    int x = (int) event.getX(pointerIndex);
                    int y = (int) event.getY(pointerIndex);
                    this.lastInputTime = System.currentTimeMillis();
                    if (pointerId < 12) {
                        if (gamepadShown) {
                            // The pointer holds the D-pad, its center included.
                            if (this.dpadAngles[pointerId] >= -1) {
                                int direction = this.getDpadDirection(x, y);
                                // Sliding into the center (-1) or off the pad (-2) releases the
                                // arrow; the angle is then set to -1, so the pointer stays bound
                                // to the D-pad and a later slide onto an arrow presses again.
                                if (direction < 0) {
                                    this.updateDpadArrows(direction, true);
                                    this.handlePointerUp(x, y, pointerId, gamepadShown);
                                    Bundle bundle = new Bundle();
                                    bundle.putIntArray("sendValue", new int[]{-1, 0});
                                    Message message = this.handler.obtainMessage(1);
                                    message.setData(bundle);
                                    this.handler.sendMessage(message);
                                    this.dpadAngles[pointerId] = -1;
                                } else if (direction != this.dpadAngles[pointerId]) {
                                    this.updateDpadArrows(direction, false);
                                    Bundle bundle = new Bundle();
                                    bundle.putIntArray("sendValue", new int[]{direction, 1});
                                    Message message = this.handler.obtainMessage(1);
                                    message.setData(bundle);
                                    this.handler.sendMessage(message);
                                    this.dpadAngles[pointerId] = direction;
                                }
                                continue;
                            }

                            // Keep a held stick inside its area
                            if (this.leftStickActive && this.leftStickValues[pointerId][0] != -3843) {
                                if (this.leftStickLeft > x) {
                                    x = this.leftStickLeft;
                                }

                                if (this.leftStickTop > y) {
                                    y = this.leftStickTop;
                                }

                                if (this.leftStickRight < x) {
                                    x = this.leftStickRight;
                                }

                                if (this.leftStickBottom < y) {
                                    y = this.leftStickBottom;
                                }
                            }

                            if (this.rightStickActive && this.rightStickValues[pointerId][0] != -3843) {
                                if (this.rightStickLeft > x) {
                                    x = this.rightStickLeft;
                                }

                                if (this.rightStickTop > y) {
                                    y = this.rightStickTop;
                                }

                                if (this.rightStickRight < x) {
                                    x = this.rightStickRight;
                                }

                                if (this.rightStickBottom < y) {
                                    y = this.rightStickBottom;
                                }
                            }

                            if (this.secondRightStickActive && this.secondRightStickValues[pointerId][0] != -3843) {
                                if (this.secondRightStickLeft > x) {
                                    x = this.secondRightStickLeft;
                                }

                                if (this.secondRightStickTop > y) {
                                    y = this.secondRightStickTop;
                                }

                                if (this.secondRightStickRight < x) {
                                    x = this.secondRightStickRight;
                                }

                                if (this.secondRightStickBottom < y) {
                                    y = this.secondRightStickBottom;
                                }
                            }

                            // Computed from the clamped point, so a held stick reports its area's
                            // flags even when the finger is outside it.
                            int analogValue = this.computeAnalogValue(x, y);
                            AppLogger.debug("handleOnScreenGamepadUp analogValue = " + Integer.toString(analogValue));
                            // Any value but -3843 means the point is in an area or a dead zone.
                            // A pointer that holds a game button goes to the button branch below,
                            // which releases the button when it slides off.
                            if (analogValue >= -3842 && this.gameButtonIndexes[pointerId] < 0) {
                                this.updateArrowStates(analogValue, false);
                                if (-3841 >= analogValue) {
                                    continue;
                                }

                                // Only the flag bits remain; where areas overlap more than one may
                                // be set, and each flagged stick then gets its own value.
                                int area = analogValue & 0xff00;
                                if ((area & 512) != 0) {
                                    // Full scale 65535 is reached halfway from the center to the
                                    // edge: an area 200 px wide at left 100 has center 200 and
                                    // half-width 50, so the divisor is 50, x = 250 yields 65535
                                    // and the clamped edge x = 300 yields 131070. Y scales the
                                    // same way.
                                    int stickX = (x - this.rightStickOriginX) * 65535 / (this.rightStickCenterX - this.rightStickLeft - this.rightStickHalfWidth);
                                    int stickY = (y - this.rightStickOriginY) * 65535 / (this.rightStickCenterY - this.rightStickTop - this.rightStickHalfHeight);
                                    // Sends only when the value changed for this pointer, so a
                                    // finger held still posts nothing.
                                    if (stickX != this.rightStickValues[pointerId][0] || stickY != this.rightStickValues[pointerId][1]) {
                                        Bundle bundle = new Bundle();
                                        bundle.putIntArray("sendValue", new int[]{stickX, stickY});
                                        // Both right-hand areas report through message 6, while
                                        // the left stick uses 5.
                                        Message message = this.handler.obtainMessage(6);
                                        message.setData(bundle);
                                        this.handler.sendMessage(message);
                                        this.rightStickValues[pointerId][0] = stickX;
                                        this.rightStickValues[pointerId][1] = stickY;
                                        this.rightStickActive = true;
                                    }
                                }

                                if ((area & 2048) != 0) {
                                    int stickX = (x - this.secondRightStickOriginX) * 65535 / (this.secondRightStickCenterX - this.secondRightStickLeft - this.secondRightStickHalfWidth);
                                    int stickY = (y - this.secondRightStickOriginY) * 65535 / (
                                            this.secondRightStickCenterY - this.secondRightStickTop - this.secondRightStickHalfHeight);
                                    if (stickX != this.secondRightStickValues[pointerId][0] ||
                                            stickY != this.secondRightStickValues[pointerId][1]) {
                                        Bundle bundle = new Bundle();
                                        bundle.putIntArray("sendValue", new int[]{stickX, stickY});
                                        Message message = this.handler.obtainMessage(6);
                                        message.setData(bundle);
                                        this.handler.sendMessage(message);
                                        this.secondRightStickValues[pointerId][0] = stickX;
                                        this.secondRightStickValues[pointerId][1] = stickY;
                                        this.secondRightStickActive = true;
                                    }
                                }

                                if ((area & 256) != 0) {
                                    int stickX = (x - this.leftStickOriginX) * 65535 / (this.leftStickCenterX - this.leftStickLeft - this.leftStickHalfWidth);
                                    int stickY = (y - this.leftStickOriginY) * 65535 / (this.leftStickCenterY - this.leftStickTop - this.leftStickHalfHeight);
                                    if (stickX != this.leftStickValues[pointerId][0] || stickY != this.leftStickValues[pointerId][1]) {
                                        Bundle bundle = new Bundle();
                                        int[] value = new int[]{stickX, stickY};
                                        AppLogger.debug("X value = " + Integer.toString(stickX) + "Y value = " + Integer.toString(stickY));
                                        bundle.putIntArray("sendValue", value);
                                        Message message = this.handler.obtainMessage(5);
                                        message.setData(bundle);
                                        this.handler.sendMessage(message);
                                        this.leftStickValues[pointerId][0] = stickX;
                                        this.leftStickValues[pointerId][1] = stickY;
                                        this.leftStickActive = true;
                                    }
                                }
                                continue;
                            }

                            // Sliding onto another button releases the old one and presses the new
                            // one; sliding off all buttons releases only.
                            if (this.gameButtonIndexes[pointerId] >= 0) {
                                int buttonIndex = this.findGameButtonIndex(x, y);
                                if (buttonIndex != this.gameButtonIndexes[pointerId]) {
                                    this.handlePointerUp(x, y, pointerId, gamepadShown);
                                    if (buttonIndex >= 0) {
                                        this.handlePointerDown(x, y, pointerId, gamepadShown);
                                    }
                                }
                                continue;
                            }
                        }

                        // Reached when the gamepad is hidden or the pointer holds no gamepad
                        // control: the point goes out as a raw move.
                        Bundle bundle = new Bundle();
                        bundle.putIntArray("sendValue", new int[]{x, y});
                        Message message = this.handler.obtainMessage(4);
                        message.setData(bundle);
                        this.handler.sendMessage(message);
                    }
                }
                break;
            // These send nothing and clear no hold state.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                break;
            // Extra fingers go through the same down and up paths as the first, but do not stop or
            // restart the fade timer.
            case MotionEvent.ACTION_POINTER_DOWN:
                actionIndex = event.getActionIndex();
                pointerId = event.getPointerId(actionIndex);
                this.handlePointerDown((int) event.getX(actionIndex), (int) event.getY(actionIndex), pointerId, gamepadShown);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                actionIndex = event.getActionIndex();
                pointerId = event.getPointerId(actionIndex);
                this.handlePointerUp((int) event.getX(actionIndex), (int) event.getY(actionIndex), pointerId, gamepadShown);
        }

        return false;
    }

    /**
     * Wakes a faded-out gamepad without consuming a touch and counts as input by updating
     * lastInputTime.
     */
    public void cancelFadeout() {
        FadeoutThread thread = this.fadeoutThread;
        if (thread != null && thread.isFadedOut()) {
            this.fadeoutThread.fadeIn();
            this.lastInputTime = System.currentTimeMillis();
        }
    }

    /**
     * analogValue holds area flags (256 left, 512 right) above a direction in the low byte. With
     * reset, the remembered directions are cleared and the flagged areas' arrows re-enabled.
     * Otherwise a repeat of the last direction returns early, and a new one re-enables the area's
     * arrows and disables the arrow for that direction: 512 | 4 disables rightAreaArrowIds[4], the
     * right-up arrow.
     */
    private void updateArrowStates(int analogValue, boolean reset) {
        int direction = analogValue & 255;
        if (reset) {
            this.lastRightDirection = -1;
            this.lastLeftDirection = -1;
        } else {
            // Only directions 0 to 7 are remembered, so any other value is redrawn each time.
            if ((analogValue & 512) != 0 && direction <= 7) {
                if (direction == this.lastRightDirection) {
                    AppLogger.debug("it is same as before R");
                    return;
                }

                this.lastRightDirection = direction;
            }

            // When both flags are set, a repeated right direction returns before the left one is
            // checked.
            if ((analogValue & 256) != 0 && direction <= 7) {
                if (direction == this.lastLeftDirection) {
                    AppLogger.debug("it is same as before L");
                    return;
                }

                this.lastLeftDirection = direction;
            }
        }

        int viewId;
        if ((analogValue & 512) != 0) {
            for (int arrowId : this.rightAreaArrowIds) {
                ImageView arrow = this.gamepadLayout.findViewById(arrowId);
                if (arrow != null) {
                    arrow.setEnabled(true);
                }
            }
        }
        if ((analogValue & 256) != 0) {
            for (int arrowId : this.leftAreaArrowIds) {
                ImageView arrow = this.gamepadLayout.findViewById(arrowId);
                if (arrow != null) {
                    arrow.setEnabled(true);
                }
            }
        }

        // A direction outside 0 to 7 leaves every arrow of the flagged areas enabled.
        if (!reset) {
            switch (direction) {
                // Each case disables the right arrow for the direction if the right flag is set,
                // then returns unless the left flag is set, in which case the left arrow is
                // disabled after the switch.
                case 0:
                    if ((analogValue & 512) != 0) {
                        this.gamepadLayout.findViewById(this.rightAreaArrowIds[0]).setEnabled(false);
                    }

                    if ((analogValue & 256) == 0) {
                        return;
                    }

                    viewId = this.leftAreaArrowIds[0];
                    break;
                case 1:
                    if ((analogValue & 512) != 0) {
                        this.gamepadLayout.findViewById(this.rightAreaArrowIds[1]).setEnabled(false);
                    }

                    if ((analogValue & 256) == 0) {
                        return;
                    }

                    viewId = this.leftAreaArrowIds[1];
                    break;
                case 2:
                    if ((analogValue & 512) != 0) {
                        this.gamepadLayout.findViewById(this.rightAreaArrowIds[2]).setEnabled(false);
                    }

                    if ((analogValue & 256) == 0) {
                        return;
                    }

                    viewId = this.leftAreaArrowIds[2];
                    break;
                case 3:
                    if ((analogValue & 512) != 0) {
                        this.gamepadLayout.findViewById(this.rightAreaArrowIds[3]).setEnabled(false);
                    }

                    if ((analogValue & 256) == 0) {
                        return;
                    }

                    viewId = this.leftAreaArrowIds[3];
                    break;
                case 4:
                    if ((analogValue & 512) != 0) {
                        this.gamepadLayout.findViewById(this.rightAreaArrowIds[4]).setEnabled(false);
                    }

                    if ((analogValue & 256) == 0) {
                        return;
                    }

                    viewId = this.leftAreaArrowIds[4];
                    break;
                case 5:
                    if ((analogValue & 512) != 0) {
                        this.gamepadLayout.findViewById(this.rightAreaArrowIds[5]).setEnabled(false);
                    }

                    if ((analogValue & 256) == 0) {
                        return;
                    }

                    viewId = this.leftAreaArrowIds[5];
                    break;
                case 6:
                    if ((analogValue & 512) != 0) {
                        this.gamepadLayout.findViewById(this.rightAreaArrowIds[6]).setEnabled(false);
                    }

                    if ((analogValue & 256) == 0) {
                        return;
                    }

                    viewId = this.leftAreaArrowIds[6];
                    break;
                case 7:
                    if ((analogValue & 512) != 0) {
                        this.gamepadLayout.findViewById(this.rightAreaArrowIds[7]).setEnabled(false);
                    }

                    if ((analogValue & 256) == 0) {
                        return;
                    }

                    viewId = this.leftAreaArrowIds[7];
                    break;
                default:
                    return;
            }

            this.gamepadLayout.findViewById(viewId).setEnabled(false);
        }
    }

    /**
     * Re-enables all four arrows, then, unless reset, disables the arrows for the angle: one for a
     * straight direction, two for a diagonal. An angle of -1 or any value not listed disables
     * nothing.
     */
    private void updateDpadArrows(int direction, boolean reset) {
        for (int dpadViewId : this.dpadViewIds) {
            ImageView arrow = this.gamepadLayout.findViewById(dpadViewId);
            if (arrow != null && !arrow.isEnabled()) {
                arrow.setEnabled(true);
            }
        }

        if (!reset) {
            int viewId;
            switch (direction) {
                case 0:
                    viewId = this.dpadViewIds[0];
                    break;
                // A diagonal disables both neighbors: 4500 disables up here and right after the
                // switch.
                case 4500:
                    this.gamepadLayout.findViewById(this.dpadViewIds[0]).setEnabled(false);
                    viewId = this.dpadViewIds[2];
                    break;
                case 9000:
                    viewId = this.dpadViewIds[2];
                    break;
                case 13500:
                    this.gamepadLayout.findViewById(this.dpadViewIds[2]).setEnabled(false);
                    viewId = this.dpadViewIds[1];
                    break;
                case 18000:
                    viewId = this.dpadViewIds[1];
                    break;
                case 22500:
                    this.gamepadLayout.findViewById(this.dpadViewIds[3]).setEnabled(false);
                    viewId = this.dpadViewIds[1];
                    break;
                case 27000:
                    viewId = this.dpadViewIds[3];
                    break;
                case 31500:
                    this.gamepadLayout.findViewById(this.dpadViewIds[3]).setEnabled(false);
                    viewId = this.dpadViewIds[0];
                    break;
                default:
                    return;
            }

            this.gamepadLayout.findViewById(viewId).setEnabled(false);
        }
    }

    /**
     * Decides what a new finger holds, testing in priority order the special button, then, when
     * the gamepad is shown, the D-pad, the stick areas and the game buttons, and otherwise sends a
     * raw touch-down. lastInputTime is updated even for pointer ids 12 and above, which then do
     * nothing else.
     */
    private void handlePointerDown(int x, int y, int pointerId, boolean gamepadShown) {
        AppLogger.debug("handleOnScreenGamepadDown");
        this.lastInputTime = System.currentTimeMillis();

        if (pointerId >= 12) {
            return;
        }

        // The menu timer thread is created once and restarted on every tap; onPause and
        // stopSession halt and drop it. The tap sends no input message.
        if (ViewBounds.contains(this.specialButton, x, y)) {
            if (this.menuFadeoutThread == null) {
                this.menuFadeoutThread = new MenuFadeoutThread(this);
                this.menuFadeoutThread.start();
            }

            this.menuFadeoutThread.restart();
            return;
        }

        if (gamepadShown) {
            int direction = this.getDpadDirection(x, y);
            // The center (-1) also counts as a press and is sent with angle -1, so the pointer
            // holds the D-pad from then on.
            if (direction >= -1) {
                AppLogger.debug("handleOnScreenGamepadDown DPAD_CENTER");
                this.updateDpadArrows(direction, false);
                Bundle bundle = new Bundle();
                bundle.putIntArray("sendValue", new int[]{direction, 1});
                Message message = this.handler.obtainMessage(1);
                message.setData(bundle);
                this.handler.sendMessage(message);
                this.dpadAngles[pointerId] = direction;
                this.vibrate();
                return;
            }

            int analogValue = this.computeAnalogValue(x, y);
            if (analogValue >= -3842) {
                AppLogger.debug("handleOnScreenGamepadDown ANALOGL_CENTER");
                this.updateArrowStates(analogValue, false);
                if (-3841 >= analogValue) {
                    return;
                }

                int area = analogValue & 0xff00;
                if ((area & 512) != 0) {
                    // Down measures from the center and move from the origin; updateLayout sets
                    // both to the same point, so the scale matches the move path.
                    int stickX = (x - this.rightStickCenterX) * 65535 / (this.rightStickCenterX - this.rightStickLeft - this.rightStickHalfWidth);
                    int stickY = (y - this.rightStickCenterY) * 65535 / (this.rightStickCenterY - this.rightStickTop - this.rightStickHalfHeight);
                    Bundle bundle = new Bundle();
                    bundle.putIntArray("sendValue", new int[]{stickX, stickY});
                    Message message = this.handler.obtainMessage(6);
                    message.setData(bundle);
                    this.handler.sendMessage(message);
                    this.rightStickActive = true;
                    this.rightStickValues[pointerId][0] = stickX;
                    this.rightStickValues[pointerId][1] = stickY;
                }

                if ((area & 2048) != 0) {
                    int stickX = (x - this.secondRightStickCenterX) * 65535 / (this.secondRightStickCenterX - this.secondRightStickLeft - this.secondRightStickHalfWidth);
                    int stickY = (y - this.secondRightStickCenterY) * 65535 / (this.secondRightStickCenterY - this.secondRightStickTop - this.secondRightStickHalfHeight);
                    Bundle bundle = new Bundle();
                    bundle.putIntArray("sendValue", new int[]{stickX, stickY});
                    Message message = this.handler.obtainMessage(6);
                    message.setData(bundle);
                    this.handler.sendMessage(message);
                    this.secondRightStickActive = true;
                    this.secondRightStickValues[pointerId][0] = stickX;
                    this.secondRightStickValues[pointerId][1] = stickY;
                }

                if ((area & 256) != 0) {
                    int stickX = (x - this.leftStickCenterX) * 65535 / (this.leftStickCenterX - this.leftStickLeft - this.leftStickHalfWidth);
                    int stickY = (y - this.leftStickCenterY) * 65535 / (this.leftStickCenterY - this.leftStickTop - this.leftStickHalfHeight);
                    Bundle bundle = new Bundle();
                    bundle.putIntArray("sendValue", new int[]{stickX, stickY});
                    Message message = this.handler.obtainMessage(5);
                    message.setData(bundle);
                    this.handler.sendMessage(message);
                    this.leftStickActive = true;
                    this.leftStickValues[pointerId][0] = stickX;
                    this.leftStickValues[pointerId][1] = stickY;
                }

                return;
            }

            int buttonIndex = this.findGameButtonIndex(x, y);
            if (buttonIndex >= 0) {
                AppLogger.debug("handleOnScreenGamepadDown getGamebuttonIndex");
                // The pressed button's view stays disabled while held.
                this.setGameButtonEnabled(buttonIndex, false);
                Bundle bundle = new Bundle();
                int[] value = new int[]{ViewBounds.getCode(this.gameButtons[buttonIndex]), 1};
                bundle.putIntArray("sendValue", value);
                // A button whose code is Integer.MAX_VALUE sends message 7, then releases what
                // every pointer holds, and finally records itself as this pointer's button.
                if (value[0] == Integer.MAX_VALUE) {
                    // This button releases every control that is still held
                    Message message = this.handler.obtainMessage(7);
                    message.setData(bundle);
                    this.handler.sendMessage(message);

                    // Each slot is checked for both right-hand sticks, and one centered message 6
                    // covers both.
                    for (int index = 0; index < this.rightStickValues.length; ++index) {
                        if (this.rightStickValues[index][0] != -3843 || this.rightStickValues[index][1] != -3843
                                || this.secondRightStickValues[index][0] != -3843 || this.secondRightStickValues[index][1] != -3843) {
                            Bundle releaseBundle = new Bundle();
                            releaseBundle.putIntArray("sendValue", new int[]{0, 0});
                            Message releaseMessage = this.handler.obtainMessage(6);
                            releaseMessage.setData(releaseBundle);
                            this.handler.sendMessage(releaseMessage);
                            this.rightStickValues[index][0] = -3843;
                            this.rightStickValues[index][1] = -3843;
                            this.secondRightStickValues[index][0] = -3843;
                            this.secondRightStickValues[index][1] = -3843;
                            this.rightStickActive = false;
                            this.secondRightStickActive = false;
                        }
                    }

                    for (int index = 0; index < this.dpadAngles.length; ++index) {
                        if (this.dpadAngles[index] >= -1) {
                            AppLogger.debug("handleOnScreenGamepadUp DPAD_CENTER");
                            this.updateDpadArrows(this.dpadAngles[index], true);
                            Bundle releaseBundle = new Bundle();
                            releaseBundle.putIntArray("sendValue", new int[]{-1, 0});
                            Message releaseMessage = this.handler.obtainMessage(1);
                            releaseMessage.setData(releaseBundle);
                            this.handler.sendMessage(releaseMessage);
                            this.dpadAngles[index] = -2;
                        }
                    }

                    // Toggle-range buttons follow the same first-release and second-release rule
                    // as handlePointerUp, except that every index is cleared here regardless.
                    for (int index = 0; index < this.gameButtonIndexes.length; ++index) {
                        if (this.gameButtonIndexes[index] >= 0) {
                            AppLogger.debug("handleOnScreenGamepadUp gameButtonIndex");
                            this.setGameButtonEnabled(this.gameButtonIndexes[index], true);
                            Bundle releaseBundle = new Bundle();
                            int[] releaseValue = new int[]{ViewBounds.getCode(this.gameButtons[this.gameButtonIndexes[index]]), 0};
                            if (releaseValue[0] != Integer.MAX_VALUE) {
                                if ((releaseValue[0] & ~0xffff) == 1879113728) {
                                    if (!this.gameButtonToggled) {
                                        this.setGameButtonEnabled(this.gameButtonIndexes[index], false);
                                        this.gameButtonToggled = true;
                                    } else {
                                        this.gameButtonToggled = false;
                                        releaseBundle.putIntArray("sendValue", releaseValue);
                                        Message releaseMessage = this.handler.obtainMessage(2);
                                        releaseMessage.setData(releaseBundle);
                                        this.handler.sendMessage(releaseMessage);
                                    }
                                } else {
                                    releaseBundle.putIntArray("sendValue", releaseValue);
                                    Message releaseMessage = this.handler.obtainMessage(2);
                                    releaseMessage.setData(releaseBundle);
                                    this.handler.sendMessage(releaseMessage);
                                }
                            }
                            this.gameButtonIndexes[index] = -1;
                        }
                    }

                    // Left stick release mirrors handlePointerUp: code 7 with state 0 through
                    // message 2, a 100 ms sleep on the calling thread, then a centered message 5.
                    for (int index = 0; index < this.leftStickValues.length; ++index) {
                        if (this.leftStickValues[index][0] != -3843 || this.leftStickValues[index][1] != -3843) {
                            Bundle releaseBundle = new Bundle();
                            releaseBundle.putIntArray("sendValue", new int[]{7, 0});
                            Message releaseMessage = this.handler.obtainMessage(2);
                            releaseMessage.setData(releaseBundle);
                            this.handler.sendMessage(releaseMessage);
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                            }

                            Bundle centerBundle = new Bundle();
                            centerBundle.putIntArray("sendValue", new int[]{0, 0});
                            Message centerMessage = this.handler.obtainMessage(5);
                            centerMessage.setData(centerBundle);
                            this.handler.sendMessage(centerMessage);
                            this.leftStickActive = false;
                            this.leftStickValues[index][0] = -3843;
                            this.leftStickValues[index][1] = -3843;
                        }
                    }
                } else {
                    // An ordinary button is sent as {code, 1} through message 2.
                    Message message = this.handler.obtainMessage(2);
                    message.setData(bundle);
                    this.handler.sendMessage(message);
                }

                // Recorded even for the release-all button, so its own up event takes the game
                // button path.
                this.gameButtonIndexes[pointerId] = buttonIndex;
                this.vibrate();
                return;
            }
        }

        // Also reached for every pointer when the gamepad is hidden, and for a point on no
        // control.
        AppLogger.debug("handleOnScreenGamepadDown else");
        Bundle bundle = new Bundle();
        bundle.putIntArray("sendValue", new int[]{x, y, 1});
        Message message = this.handler.obtainMessage(3);
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    /**
     * Releases whatever this pointer holds. Held sticks are checked first, so a finger dragged off
     * its area still recenters the stick; then come the area under the point, the D-pad and the
     * game button, and otherwise a raw touch-up is sent.
     */
    private void handlePointerUp(int x, int y, int pointerId, boolean gamepadShown) {
        AppLogger.debug("handleOnScreenGamepadUp");
        this.lastInputTime = System.currentTimeMillis();
        if (pointerId >= 12) {
            return;
        }

        if (gamepadShown) {
            Bundle bundle;
            Message message;
            // The left stick release sends code 7 with state 0 as a button message, sleeps 100 ms
            // on the calling thread, then centers the stick with message 5.
            if (this.leftStickValues[pointerId][0] != -3843) {
                AppLogger.debug("handleOnScreenGamepadUp analoglflag");
                this.updateArrowStates(256, true);
                bundle = new Bundle();
                bundle.putIntArray("sendValue", new int[]{7, 0});
                message = this.handler.obtainMessage(2);
                message.setData(bundle);
                this.handler.sendMessage(message);

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }

                bundle = new Bundle();
                bundle.putIntArray("sendValue", new int[]{0, 0});
                message = this.handler.obtainMessage(5);
                message.setData(bundle);
                this.handler.sendMessage(message);
                this.leftStickActive = false;
                this.leftStickValues[pointerId][0] = -3843;
                this.leftStickValues[pointerId][1] = -3843;
                return;
            }

            if (this.rightStickValues[pointerId][0] != -3843) {
                AppLogger.debug("handleOnScreenGamepadUp analogrflag");
                // Both right-hand sticks reset the right arrows by passing flag 512.
                this.updateArrowStates(512, true);
                bundle = new Bundle();
                bundle.putIntArray("sendValue", new int[]{0, 0});
                message = this.handler.obtainMessage(6);
                message.setData(bundle);
                this.handler.sendMessage(message);
                this.rightStickActive = false;
                this.rightStickValues[pointerId][0] = -3843;
                this.rightStickValues[pointerId][1] = -3843;
                return;
            }

            if (this.secondRightStickValues[pointerId][0] != -3843) {
                AppLogger.debug("handleOnScreenGamepadUp analogrflag");
                this.updateArrowStates(512, true);
                bundle = new Bundle();
                bundle.putIntArray("sendValue", new int[]{0, 0});
                message = this.handler.obtainMessage(6);
                message.setData(bundle);
                this.handler.sendMessage(message);
                this.secondRightStickActive = false;
                this.secondRightStickValues[pointerId][0] = -3843;
                this.secondRightStickValues[pointerId][1] = -3843;
                return;
            }

            // Reached only when this pointer held no stick. Lifting inside an area still recenters
            // that area's stick, unless the pointer holds a game button. With overlapping flags,
            // right wins over second right, which wins over left.
            int analogValue = this.computeAnalogValue(x, y);
            if (analogValue >= -3842 && this.gameButtonIndexes[pointerId] < 0) {
                AppLogger.debug("handleOnScreenGamepadUp ANALOGL_CENTER");
                int area = analogValue & 0xff00;
                this.updateArrowStates(analogValue, true);
                if (-3841 >= analogValue) {
                    return;
                }

                if ((area & 512) != 0) {
                    bundle = new Bundle();
                    bundle.putIntArray("sendValue", new int[]{0, 0});
                    message = this.handler.obtainMessage(6);
                    message.setData(bundle);
                    this.handler.sendMessage(message);
                    this.rightStickActive = false;
                    this.rightStickValues[pointerId][0] = -3843;
                    this.rightStickValues[pointerId][1] = -3843;
                    return;
                }

                if ((area & 2048) != 0) {
                    bundle = new Bundle();
                    bundle.putIntArray("sendValue", new int[]{0, 0});
                    message = this.handler.obtainMessage(6);
                    message.setData(bundle);
                    this.handler.sendMessage(message);
                    this.secondRightStickActive = false;
                    this.secondRightStickValues[pointerId][0] = -3843;
                    this.secondRightStickValues[pointerId][1] = -3843;
                    return;
                }

                if ((area & 256) != 0) {
                    bundle = new Bundle();
                    bundle.putIntArray("sendValue", new int[]{7, 0});
                    message = this.handler.obtainMessage(2);
                    message.setData(bundle);
                    this.handler.sendMessage(message);

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }

                    bundle = new Bundle();
                    bundle.putIntArray("sendValue", new int[]{0, 0});
                    message = this.handler.obtainMessage(5);
                    message.setData(bundle);
                    this.handler.sendMessage(message);
                    this.leftStickActive = false;
                    this.leftStickValues[pointerId][0] = -3843;
                    this.leftStickValues[pointerId][1] = -3843;
                    return;
                }
            }

            // The D-pad release is sent as angle -1 with state 0, and the pointer returns to -2.
            if (this.dpadAngles[pointerId] >= -1) {
                AppLogger.debug("handleOnScreenGamepadUp DPAD_CENTER");
                this.updateDpadArrows(this.dpadAngles[pointerId], true);
                bundle = new Bundle();
                bundle.putIntArray("sendValue", new int[]{-1, 0});
                message = this.handler.obtainMessage(1);
                message.setData(bundle);
                this.handler.sendMessage(message);
                this.dpadAngles[pointerId] = -2;
                return;
            }

            // The view is re-enabled before the toggle check, and the toggle branch disables it
            // again on a first release.
            if (this.gameButtonIndexes[pointerId] >= 0) {
                AppLogger.debug("handleOnScreenGamepadUp gameButtonIndex");
                this.setGameButtonEnabled(this.gameButtonIndexes[pointerId], true);
                ViewBounds.getCode(this.gameButtons[this.gameButtonIndexes[pointerId]]);
                bundle = new Bundle();
                int[] value = new int[]{ViewBounds.getCode(this.gameButtons[this.gameButtonIndexes[pointerId]]), 0};
                // The release-all button sends no release message here and keeps its index.
                if (value[0] != Integer.MAX_VALUE) {
                    // Buttons in this code range toggle: the first release keeps them held
                    if ((value[0] & ~0xffff) == 1879113728) {
                        // gameButtonToggled is shared, so a toggle begun on one button is ended by
                        // the next release of any button in the range; until then the pointer
                        // keeps its button index.
                        if (!this.gameButtonToggled) {
                            this.setGameButtonEnabled(this.gameButtonIndexes[pointerId], false);
                            this.gameButtonToggled = true;
                        } else {
                            this.gameButtonToggled = false;
                            bundle.putIntArray("sendValue", value);
                            message = this.handler.obtainMessage(2);
                            message.setData(bundle);
                            this.handler.sendMessage(message);
                            this.gameButtonIndexes[pointerId] = -1;
                        }
                    } else {
                        bundle.putIntArray("sendValue", value);
                        message = this.handler.obtainMessage(2);
                        message.setData(bundle);
                        this.handler.sendMessage(message);
                        this.gameButtonIndexes[pointerId] = -1;
                    }
                }
                return;
            }
        }

        // Sent as {x, y, 0} through message 3, the up counterpart of the raw touch-down.
        AppLogger.debug("handleOnScreenGamepadUp else");
        Bundle bundle = new Bundle();
        bundle.putIntArray("sendValue", new int[]{x, y, 0});
        Message message = this.handler.obtainMessage(3);
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    // Returns the flags of the stick areas containing the point (256 left, 512 right, 2048 second right)
    // combined with a direction 0-7, -3843 outside every area, or a negative marker inside a dead zone.
    private int computeAnalogValue(int x, int y) {
        // Distances are squared and measured from each area's origin whether or not the point lies
        // in that area.
        int leftDx = x - this.leftStickOriginX;
        int leftDy = y - this.leftStickOriginY;
        int rightDx = x - this.rightStickOriginX;
        int rightDy = y - this.rightStickOriginY;
        int secondDx = x - this.secondRightStickOriginX;
        int secondDy = y - this.secondRightStickOriginY;
        int leftDistance = leftDy * leftDy + leftDx * leftDx;
        int rightDistance = rightDy * rightDy + rightDx * rightDx;
        int secondDistance = secondDy * secondDy + secondDx * secondDx;
        // area starts with all three flags (2816 = 2048 | 512 | 256), or without 256 when outside
        // the left rect; XOR clears 512 and 2048 for each rect the point misses, while outside
        // collects one bit per missed rect, so 7 means it is in none.
        int area;
        int outside;
        if (x >= this.leftStickLeft && this.leftStickRight >= x && y >= this.leftStickTop && this.leftStickBottom >= y) {
            area = 2816;
            outside = 0;
        } else {
            area = 2560;
            outside = 1;
        }

        if (x < this.rightStickLeft || this.rightStickRight < x || y < this.rightStickTop || this.rightStickBottom < y) {
            outside |= 2;
            area ^= 512;
        }

        if (x < this.secondRightStickLeft || this.secondRightStickRight < x || y < this.secondRightStickTop || this.secondRightStickBottom < y) {
            outside |= 4;
            area ^= 2048;
        }

        if (outside >= 7) {
            return -3843;
        }

        // The direction uses the offset from the origin of the only area containing the point; with several areas it is zero
        if (area != 256) {
            leftDx = 0;
            leftDy = 0;
        }

        // The chain carries the chosen offset down to secondDx and secondDy, which the angle test
        // reads: with only the right flag, the left pair is zeroed, rightDx and rightDy survive
        // and are copied into the second pair.
        if (area != 512) {
            rightDx = leftDx;
            rightDy = leftDy;
        }

        if (area != 2048) {
            secondDx = rightDx;
            secondDy = rightDy;
        }

        // Dead zones are tested in left, right, second order, even for an area that does not
        // contain the point; an unmeasured area has a zero dead zone and never matches.
        if (leftDistance < this.leftStickDeadZone) {
            return -3586;
        }

        if (rightDistance < this.rightStickDeadZone) {
            return -3329;
        }

        if (secondDistance < this.secondRightStickDeadZone) {
            return -1793;
        }

        // Screen y grows downward, so a negative angle points up. The split is at pi/8 and 3pi/8:
        // a point 10 px right of and 10 px above the origin gives atan(-1) = -0.785, between
        // -1.178 and -0.393, so direction 4, right-up.
        if (secondDx > 0) {
            double angle = Math.atan((double) secondDy / secondDx);
            if (angle <= -1.1780972450961724D) {
                return area | 0;
            } else if (angle <= -0.39269908169872414D) {
                return area | 4;
            } else if (angle <= 0.39269908169872414D) {
                return area | 2;
            } else {
                return angle <= 1.1780972450961724D ? area | 5 : area | 1;
            }
        } else if (secondDx < 0) {
            double angle = Math.atan((double) secondDy / secondDx);
            if (angle <= -1.1780972450961724D) {
                return area | 1;
            } else if (angle <= -0.39269908169872414D) {
                return area | 7;
            } else if (angle <= 0.39269908169872414D) {
                return area | 3;
            } else {
                return angle <= 1.1780972450961724D ? area | 6 : area;
            }
        } else {
            // On the vertical line through the origin, down is 1 and up, or the origin itself, is
            // 0.
            return secondDy > 0 ? area | 1 : area;
        }
    }

    // Returns the D-pad angle in hundredths of a degree, -1 in the center and -2 outside the pad.
    private int getDpadDirection(int x, int y) {
        // With a 200 px base the squared outer radius is 10000 and the inner 312, so the center
        // zone is about 17 px in radius.
        int dx = x - this.dpadCenterX;
        int dy = y - this.dpadCenterY;
        int distance = dy * dy + dx * dx;
        if (distance > this.dpadOuterRadius) {
            return -2;
        } else if (distance < this.dpadInnerRadius) {
            return -1;
        } else if (dx > 0) {
            double angle = Math.atan((double) dy / dx);
            if (angle <= -0.7853981633974483D) {
                return 0;
            } else {
                return angle <= 0.7853981633974483D ? 9000 : 18000;
            }
        } else if (dx < 0) {
            double angle = Math.atan((double) dy / dx);
            if (angle <= -0.7853981633974483D) {
                return 18000;
            } else {
                return angle <= 0.7853981633974483D ? 27000 : 0;
            }
        } else {
            return dy > 0 ? 18000 : 0;
        }
    }

    /**
     * Does nothing unless vibrationEnabled. Up to API 25 it uses the plain 30 ms call; newer
     * versions get a 300 ms one-shot effect at default amplitude.
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (vibrationEnabled) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    vibrator.vibrate(30L);
                } else {
                    VibrationEffect effect = VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE);
                    vibrator.vibrate(effect);
                }
            }
        }
    }

    /**
     * Finds the button's view by the id stored in its ViewBounds; a view missing from the layout
     * is skipped.
     */
    private void setGameButtonEnabled(int index, boolean enabled)
    {
        int viewId = ViewBounds.getViewId(this.gameButtons[index]);
        ImageView imageView = this.gamepadLayout.findViewById(viewId);
        if (imageView != null) {
            imageView.setEnabled(enabled);
        }
    }

    /**
     * The first button in gameButtons order that contains the point wins, and -1 means none does.
     */
    private int findGameButtonIndex(int x, int y)
    {
        int index = 0;
        while (true)
        {
            if (index >= this.gameButtonCount)
            {
                index = -1;
                break;
            }
            if (ViewBounds.contains(this.gameButtons[index], x, y)) {
                break;
            }

            index++;
        }
        return index;
    }

    /**
     * Measures the D-pad and stick areas in window coordinates for the hit tests. Each is measured
     * only while its center Y is zero, so later calls keep the first result until
     * onActivityCreated clears it. Button bounds are refreshed on every call. It ends by fading
     * the gamepad view in or out according to the show preference.
     */
    public void updateLayout() {
        ImageView view = this.gamepadLayout.findViewById(R.id.ghetubd_dpad_base);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            if (this.dpadCenterY == 0) {
                this.dpadCenterX = view.getWidth() / 2 + location[0];
                this.dpadCenterY = view.getHeight() / 2 + location[1];
                int height = view.getHeight();
                // Squared outer radius from half the base height: height 200 gives 100 * 100 =
                // 10000, and the inner value is 10000 / 32 = 312.
                this.dpadOuterRadius = height / 2 * (height / 2);
                this.dpadInnerRadius = this.dpadOuterRadius / 32;
            }
        }

        // Unlike the guarded area geometry, button and special button bounds are refreshed on
        // every call.
        for (int index = 0; index < this.gameButtonCount; ++index) {
            ViewBounds.updateBounds(this.gameButtons[index]);
        }

        ViewBounds special = this.specialButton;
        if (special != null) {
            ViewBounds.updateBounds(special);
        }

        int height;
        if (this.analogAreaCount >= 1) {
            view = this.gamepadLayout.findViewById(this.analogAreaViewIds[0]);
            if (view != null) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                if (this.rightStickCenterY == 0) {
                    this.rightStickLeft = location[0];
                    this.rightStickTop = location[1];
                    this.rightStickCenterX = view.getWidth() / 2 + location[0];
                    this.rightStickCenterY = view.getHeight() / 2 + location[1];
                    this.rightStickOriginX = this.rightStickCenterX;
                    this.rightStickOriginY = this.rightStickCenterY;
                    this.rightStickRight = location[0] + view.getWidth();
                    this.rightStickBottom = location[1] + view.getHeight();
                    // With width 200 at left 100, the center is 200 and this half width is 50, the
                    // divisor the stick scale subtracts.
                    this.rightStickHalfWidth = (this.rightStickCenterX - this.rightStickLeft) / 2;
                    this.rightStickHalfHeight = (this.rightStickCenterY - this.rightStickTop) / 2;
                    height = view.getHeight();
                    // Height 200 gives 100 * 100 / 32 = 312 as the squared dead zone radius.
                    this.rightStickDeadZone = height / 2 * (height / 2) / 32;
                }
            }
        }

        if (this.analogAreaCount >= 3) {
            view = this.gamepadLayout.findViewById(this.analogAreaViewIds[2]);
            if (view != null) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                if (this.secondRightStickCenterY == 0) {
                    this.secondRightStickLeft = location[0];
                    this.secondRightStickTop = location[1];
                    this.secondRightStickCenterX = view.getWidth() / 2 + location[0];
                    this.secondRightStickCenterY = view.getHeight() / 2 + location[1];
                    this.secondRightStickOriginX = this.secondRightStickCenterX;
                    this.secondRightStickOriginY = this.secondRightStickCenterY;
                    this.secondRightStickRight = location[0] + view.getWidth();
                    this.secondRightStickBottom = location[1] + view.getHeight();
                    this.secondRightStickHalfWidth = (this.secondRightStickCenterX - this.secondRightStickLeft) / 2;
                    this.secondRightStickHalfHeight = (this.secondRightStickCenterY - this.secondRightStickTop) / 2;
                    height = view.getHeight();
                    this.secondRightStickDeadZone = height / 2 * (height / 2) / 32;
                }
            }
        }

        // The left area is measured last, from analogAreaViewIds[1].
        if (this.analogAreaCount >= 2) {
            view = this.gamepadLayout.findViewById(this.analogAreaViewIds[1]);
            int[] location = new int[2];
            if (view != null) {
                view.getLocationInWindow(location);
                if (this.leftStickCenterY == 0) {
                    this.leftStickLeft = location[0];
                    this.leftStickTop = location[1];
                    this.leftStickCenterX = view.getWidth() / 2 + location[0];
                    this.leftStickCenterY = view.getHeight() / 2 + location[1];
                    this.leftStickOriginX = this.leftStickCenterX;
                    this.leftStickOriginY = this.leftStickCenterY;
                    this.leftStickRight = location[0] + view.getWidth();
                    this.leftStickBottom = location[1] + view.getHeight();
                    this.leftStickHalfWidth = (this.leftStickCenterX - this.leftStickLeft) / 2;
                    this.leftStickHalfHeight = (this.leftStickCenterY - this.leftStickTop) / 2;
                    height = view.getHeight();
                    this.leftStickDeadZone = height / 2 * (height / 2) / 32;
                }
            }
        }
        // A 100 ms alpha fade from 0 to 1 or from 1 to 0; fillAfter keeps the final alpha, so a
        // hidden gamepad stays transparent once the animation ends.
        boolean gamepadShown = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext()).getBoolean("streaming_gamepad_show_checkbox_key", true);
        if (this.gamepadView != null) {
            AlphaAnimation animation;
            if (gamepadShown) {
                AppLogger.log("Partner UI", "VISIBLE in Focus Change on UI Control ");
                animation = new AlphaAnimation(0.0F, 1.0F);
                animation.setDuration(100L);
                animation.setInterpolator(new AccelerateInterpolator());
            } else {
                AppLogger.log("Partner UI", "INVISIBLE in Focus Change on UI Control ");
                animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(100L);
                animation.setInterpolator(new AccelerateInterpolator());
            }

            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            this.gamepadView.startAnimation(animation);
        }

    }

    /**
     * Reads the fade-out preference each time: when on, any running timer is replaced by a fresh
     * FadeoutThread; when off, the timer is stopped.
     */
    private void startFadeout() {
        if (PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext()).getBoolean("streaming_gamepad_fadeout_checkbox_key", false)) {
            AppLogger.log("Partner UI", "**************FadeOut ON");
            // A timer still running, as after onAttach and onResume, is stopped before it is replaced.
            this.stopFadeout();
            this.fadeoutThread = new FadeoutThread(this);
            this.fadeoutThread.start();
        } else {
            this.stopFadeout();
            AppLogger.log("Partner UI", "**************FadeOut OFF");
        }

    }

    /**
     * The same teardown as onPause: fade timer stopped unless input-only, and menu timer halted
     * and dropped.
     */
    public void stopSession() {
        AppLogger.debug("stopSession(StreamingMode)");
        if (!this.activity.isInputOnly()) {
            this.stopFadeout();
        }
        MenuFadeoutThread thread = this.menuFadeoutThread;
        if (thread != null) {
            thread.halt();
        }

        this.menuFadeoutThread = null;
    }

    /**
     * Fades a faded-out gamepad back in first, waits 50 ms on the calling thread, then halts the
     * thread and drops it so the next startFadeout creates a new one.
     */
    private void stopFadeout() {
        AppLogger.log("Partner UI", "stopGamepadFadeoutThread");
        FadeoutThread thread = this.fadeoutThread;
        if (thread != null) {
            if (thread.isFadedOut()) {
                this.fadeoutThread.fadeIn();
            }

            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.fadeoutThread.halt();
            this.fadeoutThread = null;
        }

    }

    /**
     * Must run before any touch or layout call: the touch paths post to handler, and updateLayout
     * and the arrow helpers look up views in layout.
     */
    public void bindViews(ViewGroup layout, View view, Handler messageHandler) {
        this.gamepadLayout = layout;
        this.gamepadView = view;
        this.handler = messageHandler;
    }

    /**
     * Hides the menu buttons that showMenu brought up, once the menu timer runs out.
     */
    public void closeDialog() {
        // GONE also removes both buttons from layout measurement, not only from view.
        this.activity.findViewById(R.id.menu_button).setVisibility(View.GONE);
        this.activity.findViewById(R.id.settings_button).setVisibility(View.GONE);
    }

    /**
     * Shows both buttons and posts hideButtonsTask on the calling thread's Looper after 500 ms, so
     * it must be called from a thread that has a Looper, such as the main thread.
     */
    public void showButtonsTemporarily() {
        Button button = this.showButton;
        if (button == null) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        (new Handler(Looper.myLooper())).postDelayed(this.hideButtonsTask, 500L);
    }
}
