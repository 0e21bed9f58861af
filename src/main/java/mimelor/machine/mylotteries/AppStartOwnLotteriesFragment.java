/*
 * Lets the user set up a custom lottery draw with spinners and checkboxes, start the machine with
 * it, or save it under a name into the grid of saved lotteries. onCreateView loads the last
 * choices from UserSettingsAndroid into the int and boolean fields. prepareRapidChoose then fills
 * the spinners and hooks up listeners, and from then on each spinner listener writes its value
 * back into those fields and into the settings. Every spinner lists numbers high to low, so a
 * value and its position are tied by position = max - value. startMachine and showAddDialog read
 * only the fields, never the spinner views.
 */
package mimelor.machine.mylotteries;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import mimelor.machine.AppStartActivity;
import mimelor.machine.MachineActivity;
import mimelor.machine.R;
import mimelor.machine.UserSettingsAndroid;
import mimelor.machine.data.LotteryParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppStartOwnLotteriesFragment extends Fragment {

    /**
     * Highest balls-to-draw choice for the first phase: 20 in one-phase mode and 10 when the
     * second phase is on. ballsToDrawnMax switches between the two.
     */
    private static final int BALL_TO_DRAW_MAX_ONE_PHASE = 20;
    private static final int BALL_TO_DRAW_MAX_TWO_PHASE = 10;

    /**
     * Upper ends of the first-phase max-ball list and of both second-phase lists. Each list runs
     * from this value down to 1.
     */
    private static final int MAX_BALL_NUMBER_MAX = 90;
    private static final int BALL_TO_DRAW_MAX_2 = 10;
    private static final int MAX_BALL_NUMBER_MAX_2 = 90;

    private UserSettingsAndroid userSettings;

    private Animation slideInAnim;

    private Animation slideOutAnim;

    private LinearLayout secondPhaseLayout;

    private Spinner ballsToDrawSpinner;
    private Spinner ballsToDrawSpinner2;
    private Spinner maxBallSpinner;
    private Spinner maxBallSpinner2;

    private CheckBox twoPhasesCheckbox;

    private CheckBox startFromZeroChecbox;

    private Button drawButton;

    private GridView gridView;

    private Button addButton;

    /**
     * Current choices, loaded from the settings in onCreateView and then kept in step with the
     * spinners by their listeners.
     */
    private int ballsToDraw;

    private int maxBallNumber;

    private int ballsToDraw2;

    private int maxBallNumber2;

    /**
     * Starts false and is not loaded from settings. Only the two-phase checkbox listener changes
     * it.
     */
    private boolean twoPhases;

    private boolean startFromZero;

    private OwnLotteriesDao ownLotteriesDao;

    /**
     * Length of the first balls-to-draw list, which offers ballsToDrawnMax down to 1. It must
     * match the adapter in place, since every position-to-value step for that spinner uses it.
     */
    int ballsToDrawnMax = BALL_TO_DRAW_MAX_ONE_PHASE;

    private static final Logger log = LoggerFactory
            .getLogger(AppStartOwnLotteriesFragment.class);

    /**
     * Shown by startMachine and dismissed in onPause, once the machine activity covers this
     * screen.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout mainLayout = (LinearLayout) inflater.inflate(
                R.layout.own_lotteries_fragment, container, false);

        ballsToDrawSpinner = (Spinner) mainLayout
                .findViewById(R.id.appStartBallToDrawSpinner);
        maxBallSpinner = (Spinner) mainLayout
                .findViewById(R.id.appStartMaxBallNumberSpinner);
        ballsToDrawSpinner2 = (Spinner) mainLayout
                .findViewById(R.id.appStartBallToDrawSpinner2);
        maxBallSpinner2 = (Spinner) mainLayout
                .findViewById(R.id.appStartMaxBallNumberSpinner2);

        twoPhasesCheckbox = (CheckBox) mainLayout
                .findViewById(R.id.twoPhasesCheckbox);

        startFromZeroChecbox = (CheckBox) mainLayout
                .findViewById(R.id.startFromZeroCheckbox);

        secondPhaseLayout = (LinearLayout) mainLayout
                .findViewById(R.id.appStartChooseSpinnersLayout2);

        drawButton = (Button) mainLayout.findViewById(R.id.appStartDrawButton);

        gridView = (GridView) mainLayout.findViewById(R.id.myLottGridView);

        addButton = (Button) mainLayout.findViewById(R.id.appStartAddButton);

        slideInAnim = AnimationUtils.loadAnimation(this.getActivity(),
                android.R.anim.slide_in_left);

        slideOutAnim = AnimationUtils.loadAnimation(this.getActivity(),
                android.R.anim.slide_out_right);

        // The DAO and settings are created before the saved choices are read, and those choices
        // are read before prepareRapidChoose, because its initial selections come from these
        // fields.
        ownLotteriesDao = new OwnLotteriesDao(this.getActivity());

        userSettings = new UserSettingsAndroid(getActivity());

        ballsToDraw = userSettings.getLastBallsToDraw();
        maxBallNumber = userSettings.getLastMaxBallNumber();

        ballsToDraw2 = userSettings.getLastBallsToDraw2();
        maxBallNumber2 = userSettings.getLastMaxBallNumber2();

        startFromZero = userSettings.getLastFromZero();

        prepareRapidChoose();

        final AppStartActivity appStartActivity = (AppStartActivity) getActivity();
        // Grid of saved lotteries. showAddDialog replaces this adapter after each save so that the
        // new entry appears in the DAO's name order.
        gridView.setAdapter(new OwnLotteryGameAdapter(appStartActivity,
                ownLotteriesDao.getLotteries()));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAddDialog();
            }
        });

        return mainLayout;
    }

    /**
     * Opens a dialog that sums up the current choices and asks for a name. Saving goes through
     * OwnLotteriesDao and then rebuilds the grid.
     */
    public void showAddDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                getActivity());
        dialogBuilder.setTitle(getString(R.string.add_lottery));
        View addLayout = LayoutInflater.from(getActivity()).inflate(
                R.layout.add_lottery_message, null);
        dialogBuilder.setView(addLayout);

        // Summary text such as 6 from 49, followed by and 1 from 10 when two phases are on. The
        // from and and words come from resources, and a count-from-0 note is added on a new line
        // when startFromZero is set.
        StringBuilder message = new StringBuilder();
        message.append(ballsToDraw).append(" ").append(getString(R.string.from))
                .append(" ").append(maxBallNumber);

        if (twoPhases) {
            message.append(" ").append(getString(R.string.and)).append(" ")
                    .append(ballsToDraw2).append(" ")
                    .append(getString(R.string.from)).append(" ")
                    .append(maxBallNumber2);
        }

        if (startFromZero) {
            message.append("\n(");
            message.append(getString(R.string.count_from_0));
            message.append(")");
        }

        TextView addNumbers = (TextView) addLayout
                .findViewById(R.id.addMessageNumbers);
        addNumbers.setText(message);

        final EditText nameEdit = (EditText) addLayout
                .findViewById(R.id.addMessageTitleEdit);

        dialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // A name that is empty or only spaces is refused: the dialog opens again
                        // and a toast explains why. A name with surrounding spaces is kept as
                        // typed.
                        if (nameEdit.getText() != null
                                && nameEdit.getText().toString().trim()
                                .length() != 0) {
                            String name = nameEdit.getText().toString();

                            // Built from the fields as they are when Ok is pressed, not as they
                            // were when the dialog opened.
                            LotteryParams lottery = new LotteryParams(
                                    ballsToDraw, maxBallNumber, startFromZero);
                            lottery.name = name;

                            if (twoPhases) {
                                lottery.secondPhaseBallsToDraw = ballsToDraw2;
                                lottery.secondPhaseMaxBallNumber = maxBallNumber2;
                                lottery.startFromZero = startFromZero;
                            }

                            // The name is the storage key, so saving under an existing name
                            // replaces that lottery.
                            ownLotteriesDao.addLottery(lottery);
                            gridView.setAdapter(new OwnLotteryGameAdapter(
                                    (AppStartActivity) getActivity(),
                                    ownLotteriesDao.getLotteries()));
                        } else {
                            showAddDialog();

                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.lottery_should_have_name),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        dialogBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }

                });

        final AlertDialog dialog = dialogBuilder.create();

        // When the name box gains focus, the dialog window asks for the soft keyboard to stay
        // shown.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialog.show();
    }

    /**
     * Passes the current choices to MachineActivity as a LotteryParams extra named lotteryParams.
     * The five-value constructor is used only in two-phase mode.
     */
    private void startMachine() {

        Intent intent = new Intent(this.getActivity(), MachineActivity.class);

        if (twoPhases) {
            intent.putExtra("lotteryParams", new LotteryParams(ballsToDraw,
                    maxBallNumber, ballsToDraw2, maxBallNumber2, startFromZero));
        } else {
            intent.putExtra("lotteryParams", new LotteryParams(ballsToDraw,
                    maxBallNumber, startFromZero));
        }

        // The indeterminate progress dialog is shown before the activity starts and is closed by
        // onPause.
        progressDialog = ProgressDialog.show(this.getActivity(), "",
                getString(R.string.machine_preparation), true);

        startActivity(intent);
    }

    @Override
    public void onPause() {

        // Null until the first draw, so pausing a screen that never started the machine skips the
        // dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onPause();
    }

    /**
     * Fills all four spinners, attaches their listeners, selects the saved values, and wires the
     * draw button and both checkboxes.
     */
    private void prepareRapidChoose() {

        // The first balls-to-draw spinner is built by its own method because its length changes
        // with the two-phase checkbox.
        prepareBallsToDrawChoose();

        String[] maxNumberArray = new String[MAX_BALL_NUMBER_MAX];
        String[] ballToDrawnNumbersArray2 = new String[BALL_TO_DRAW_MAX_2];
        String[] maxNumberArray2 = new String[MAX_BALL_NUMBER_MAX_2];

        int i;

        // Lists run high to low. With a maximum of 90, position 0 is 90 and position 41 is 49.
        for (i = 0; i < MAX_BALL_NUMBER_MAX; i++) {
            maxNumberArray[i] = "" + (MAX_BALL_NUMBER_MAX - i);
        }

        for (i = 0; i < BALL_TO_DRAW_MAX_2; i++) {
            ballToDrawnNumbersArray2[i] = "" + (BALL_TO_DRAW_MAX_2 - i);
        }

        for (i = 0; i < MAX_BALL_NUMBER_MAX_2; i++) {
            maxNumberArray2[i] = "" + (MAX_BALL_NUMBER_MAX_2 - i);
        }

        ArrayAdapter<String> maxNumberArrayAdapter = new ArrayAdapter<String>(
                this.getActivity(), R.layout.spinner_number_item,
                maxNumberArray);

        ArrayAdapter<String> ballToDrawnArrayAdapter2 = new ArrayAdapter<String>(
                this.getActivity(), R.layout.spinner_number_item,
                ballToDrawnNumbersArray2);

        ArrayAdapter<String> maxNumberArrayAdapter2 = new ArrayAdapter<String>(
                this.getActivity(), R.layout.spinner_number_item,
                maxNumberArray2);

        maxBallSpinner.setAdapter(maxNumberArrayAdapter);
        ballsToDrawSpinner2.setAdapter(ballToDrawnArrayAdapter2);
        maxBallSpinner2.setAdapter(maxNumberArrayAdapter2);

        // Listeners are attached before the saved values are selected. Each listener turns a
        // position back into its value with the same max-minus-position rule.
        setRapidChooseSpinnersListeners();

        // Saved value to position: a max ball number of 49 selects position 90 - 49 = 41, and
        // ballsToDraw2 of 1 selects position 10 - 1 = 9.
        maxBallSpinner.setSelection(MAX_BALL_NUMBER_MAX - maxBallNumber);
        ballsToDrawSpinner2
                .setSelection(BALL_TO_DRAW_MAX_2 - ballsToDraw2);
        maxBallSpinner2
                .setSelection(MAX_BALL_NUMBER_MAX_2 - maxBallNumber2);
        startFromZeroChecbox.setChecked(startFromZero);

        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startMachine();
            }
        });

        twoPhasesCheckbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Toggling phases sets the first balls-to-draw list to 10 or 20 entries.
                        // prepareBallsToDrawChoose then rebuilds it and clamps ballsToDraw.
                        // twoPhases itself is not written to settings.
                        twoPhases = isChecked;

                        if (twoPhases) {
                            showSecondPhaseLayout();
                            ballsToDrawnMax = BALL_TO_DRAW_MAX_TWO_PHASE;
                        } else {
                            hideSecondPhaseLayout();
                            ballsToDrawnMax = BALL_TO_DRAW_MAX_ONE_PHASE;
                        }

                        prepareBallsToDrawChoose();
                    }
                });

        startFromZeroChecbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // The checkbox state is saved here at once. The spinner values are saved
                        // by their own listeners.
                        startFromZero = isChecked;
                        userSettings.setLastFromZero(isChecked);

                        if (startFromZero) {
                            Toast.makeText(
                                    AppStartOwnLotteriesFragment.this
                                            .getActivity(),
                                    getResources().getText(R.string.from_zero_info),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The layout becomes visible as the slide-in starts.
     */
    private void showSecondPhaseLayout() {

        secondPhaseLayout.startAnimation(slideInAnim);
        secondPhaseLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the layout to GONE only in onAnimationEnd, so the slide-out plays before the space
     * collapses. The animation listener is set again on each call.
     */
    private void hideSecondPhaseLayout() {

        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                secondPhaseLayout.setVisibility(View.GONE);
            }
        });

        secondPhaseLayout.startAnimation(slideOutAnim);
    }

    /**
     * Rebuilds the balls-to-draw list from ballsToDrawnMax down to 1 and reselects the current
     * ballsToDraw, lowered to ballsToDrawnMax if it is above it. Example: with the maximum 10,
     * value 6 is at position 4, and 15 becomes 10 at position 0.
     */
    private void prepareBallsToDrawChoose() {

        String[] ballToDrawnNumbersArray = new String[ballsToDrawnMax];

        for (int i = 0; i < ballsToDrawnMax; i++) {
            ballToDrawnNumbersArray[i] = "" + (ballsToDrawnMax - i);
        }

        ArrayAdapter<String> ballToDrawnArrayAdapter = new ArrayAdapter<String>(
                this.getActivity(), R.layout.spinner_number_item,
                ballToDrawnNumbersArray);
        ballsToDrawSpinner.setAdapter(ballToDrawnArrayAdapter);

        setBallsToDrawSpinnersListener();

        if (ballsToDraw > ballsToDrawnMax) {
            ballsToDraw = ballsToDrawnMax;
        }

        ballsToDrawSpinner.setSelection(ballsToDrawnMax - ballsToDraw);
    }

    /**
     * Attaches the item listeners of all four spinners. Called from prepareRapidChoose and again
     * from onResume.
     */
    private void setRapidChooseSpinnersListeners() {

        setBallsToDrawSpinnersListener();

        maxBallSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // Position to value: position 41 gives 90 - 41 = 49. A max below
                        // ballsToDraw pulls ballsToDraw down too. For example, max 5 with 8 to
                        // draw makes it 5 and moves the first spinner to position ballsToDrawnMax
                        // - 5.
                        maxBallNumber = MAX_BALL_NUMBER_MAX - position;

                        if (ballsToDraw > maxBallNumber) {
                            ballsToDraw = maxBallNumber;

                            ballsToDrawSpinner
                                    .setSelection(ballsToDrawnMax - ballsToDraw);
                        }

                        userSettings.setLastMaxBallNumber(maxBallNumber);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        ballsToDrawSpinner2
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // The second phase follows the same rule with its fixed 10-entry list.
                        // Position 3 gives 7, which is then lowered to maxBallNumber2 if that is
                        // smaller.
                        ballsToDraw2 = BALL_TO_DRAW_MAX_2 - position;

                        if (ballsToDraw2 > maxBallNumber2) {
                            ballsToDraw2 = maxBallNumber2;

                            ballsToDrawSpinner2
                                    .setSelection(BALL_TO_DRAW_MAX_2 - ballsToDraw2);
                        }

                        userSettings.setLastBallsToDraw2(ballsToDraw2);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

        maxBallSpinner2
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // Lowering the second max pulls ballsToDraw2 down with it and reselects
                        // position 10 - ballsToDraw2.
                        maxBallNumber2 = MAX_BALL_NUMBER_MAX_2 - position;

                        if (ballsToDraw2 > maxBallNumber2) {
                            ballsToDraw2 = maxBallNumber2;

                            ballsToDrawSpinner2
                                    .setSelection(BALL_TO_DRAW_MAX_2 - ballsToDraw2);
                        }

                        userSettings.setLastMaxBallNumber2(maxBallNumber2);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
    }

    /**
     * Handles the first balls-to-draw spinner: value = ballsToDrawnMax - position, lowered to
     * maxBallNumber when above it, then saved to settings.
     */
    private void setBallsToDrawSpinnersListener() {

        ballsToDrawSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        ballsToDraw = ballsToDrawnMax - position; // min draw ball number == 1

                        // Example in one-phase mode with max 5: position 10 gives 20 - 10 = 10,
                        // which becomes 5 and reselects position 15.
                        if (ballsToDraw > maxBallNumber) {
                            ballsToDraw = maxBallNumber;

                            ballsToDrawSpinner
                                    .setSelection(ballsToDrawnMax - ballsToDraw);
                        }

                        userSettings.setLastBallsToDraw(ballsToDraw);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
    }

    @Override
    public void onResume() {

        // Listeners are put back on all four spinners on each resume. The first spinner's listener
        // is also set each time its list is rebuilt.
        setRapidChooseSpinnersListeners();

        super.onResume();
    }
}
