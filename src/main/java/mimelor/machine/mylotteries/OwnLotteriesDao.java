/*
 * Stores saved lotteries in a private SharedPreferences file, one entry per lottery, with the name
 * as key and the numbers joined by semicolons as the value. addLottery cleans the name and writes
 * the entry, getLotteries parses every entry back and sorts by name, and deleteLottery removes an
 * entry by name. One editor, made in the constructor, serves all writes, and each write is
 * committed at once.
 */
package mimelor.machine.mylotteries;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import mimelor.machine.data.LotteryParams;

public class OwnLotteriesDao {

    private static final String FILE_NAME = "machine.mylotteries";
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public OwnLotteriesDao(Context context) {

        sharedPrefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();
    }

    public List<LotteryParams> getLotteries() {

        List<LotteryParams> lotteries = new ArrayList<LotteryParams>();

        Map<String, ?> lotteriesMap = sharedPrefs.getAll();

        for (Map.Entry<String, ?> entry : lotteriesMap.entrySet()) {

            // Each value is read as b1;m1;b2;m2 with an optional fifth field, where 1 means start
            // from zero; entries without it load as false. Max numbers come back as stored,
            // including the +1 added for start-from-zero lotteries.
            String[] numbersStrings = ((String) entry.getValue()).split(";");
            LotteryParams lottery = new LotteryParams(entry.getKey(),
                    Integer.parseInt(numbersStrings[0]), Integer
                    .parseInt(numbersStrings[1]), Integer
                    .parseInt(numbersStrings[2]), Integer
                    .parseInt(numbersStrings[3]),
                    numbersStrings.length > 4 ? Integer
                            .parseInt(numbersStrings[4]) == 1 : false);

            lotteries.add(lottery);
        }

        // Sorted with String.compareTo on the name, so the order follows character codes and is
        // case-sensitive.
        Collections.sort(lotteries, new Comparator<LotteryParams>() {
            @Override
            public int compare(LotteryParams lotteryParams,
                               LotteryParams other) {

                return lotteryParams.name.compareTo(other.name);
            }
        });

        return lotteries;
    }

    public boolean addLottery(LotteryParams lottery) {

        // Semicolons are dropped from the name and line breaks turned into spaces, since the name
        // becomes the key.
        lottery.name = lottery.name.replace(";", "");
        lottery.name = lottery.name.replace("\n", " ");

        // Start-from-zero lotteries are stored with both max numbers one higher, so 49 chosen
        // becomes 50 on disk. The passed object is changed as well.
        if (lottery.startFromZero) {
            lottery.firstPhaseMaxBallNumber++;
            lottery.secondPhaseMaxBallNumber++;
        }

        String numbers = "" + lottery.firstPhaseBallsToDraw + ";"
                + lottery.firstPhaseMaxBallNumber + ";"
                + lottery.secondPhaseBallsToDraw + ";"
                + lottery.secondPhaseMaxBallNumber + ";"
                + (lottery.startFromZero ? 1 : 0);

        // commit writes synchronously and returns whether it succeeded. An existing entry with
        // this name is replaced.
        return prefsEditor.putString(lottery.name, numbers).commit();
    }

    public void deleteLottery(LotteryParams lottery) {

        prefsEditor.remove(lottery.name).commit();
    }
}
