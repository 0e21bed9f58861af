/*
 * Extends the saved-lottery grid adapter so that a long press on a lottery button offers to delete
 * it. getView takes the button built by LotteryGameAdapter and adds the long-click listener.
 * Confirming the dialog removes the entry from storage through OwnLotteriesDao, drops it from the
 * inherited lotteries list and refreshes the grid.
 */
package mimelor.machine.mylotteries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import mimelor.machine.AppStartActivity;
import mimelor.machine.LotteryGameAdapter;
import mimelor.machine.R;
import mimelor.machine.data.LotteryParams;

public class OwnLotteryGameAdapter extends LotteryGameAdapter {

    public OwnLotteryGameAdapter(AppStartActivity appStartActivity,
                                 List<LotteryParams> lotteries) {

        super(appStartActivity, lotteries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Button button = (Button) super.getView(position, convertView, parent);
        final LotteryParams lotteryParams = getItem(position);

        // Returning true consumes the long press, so it does not also count as an ordinary click.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                showDeleteDialog(lotteryParams);

                return true;
            }
        });

        return button;
    }

    /**
     * Asks for confirmation with the lottery name in the message. Only Ok deletes; No closes the
     * dialog without change.
     */
    public void showDeleteDialog(final LotteryParams lotteryParams) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                appStartActivity);
        dialogBuilder
                .setTitle(appStartActivity.getString(R.string.deleting_lottery));
        dialogBuilder.setMessage(appStartActivity.getString(
                R.string.are_you_sure_delete, lotteryParams.name));

        dialogBuilder.setPositiveButton(
                appStartActivity.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Deletion is by name key. The list removal and notifyDataSetChanged then
                        // refresh the grid without reloading storage.
                        new OwnLotteriesDao(appStartActivity)
                                .deleteLottery(lotteryParams);

                        lotteries.remove(lotteryParams);

                        notifyDataSetChanged();
                    }
                });

        dialogBuilder.setNegativeButton(
                appStartActivity.getString(android.R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }

                });

        dialogBuilder.show();
    }
}
