/*
 * Feeds a list view with one button per lottery. Each button shows the lottery's name in bold
 * above a small line giving how many balls are drawn from what range, and a click hands that
 * lottery's parameters to the start activity.
 */
package mimelor.machine;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

import mimelor.machine.data.LotteryParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LotteryGameAdapter extends BaseAdapter {

	private static final Logger log = LoggerFactory.getLogger(LotteryGameAdapter.class);
	protected final AppStartActivity appStartActivity;
	protected final List<LotteryParams> lotteries;
	private final boolean useLongNames;

	public LotteryGameAdapter(AppStartActivity appStartActivity, List<LotteryParams> lotteries) {
		this.appStartActivity = appStartActivity;		
		this.lotteries = lotteries;
		useLongNames = false;
	}

	public int getCount() {
		return lotteries.size();
	}

	public LotteryParams getItem(int position) {
		return lotteries.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Button button;
		// A recycled button is reused as it is. Only a freshly inflated one gets its background
		// alpha set (180 of 255, partly see-through), and a recycled button already carries that
		// alpha.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) appStartActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			button = (Button) layoutInflater.inflate(R.layout.lottery_start_button, parent, false);
			button.getBackground().setAlpha(180);
		}
		else {
			button = (Button) convertView;
		}
				
		LotteryParams lotteryParams = getItem(position);
		StringBuilder lotteryText = createButtonText(lotteryParams);
		button.setText(Html.fromHtml(lotteryText.toString()));
		
		// The listener is replaced on every bind, so a recycled button starts the lottery now at
		// its position, not the one it first showed.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appStartActivity.startMachine(lotteryParams);				
			}
		});

		return button;
	}

	private StringBuilder createButtonText(LotteryParams lotteryParams) {
		StringBuilder lotteryText = new StringBuilder();
		lotteryText.append("<b>");
		// The long name is used only when the flag is set and a long name exists; otherwise the
		// short name is shown.
		lotteryText.append(useLongNames && lotteryParams.longName != null ? lotteryParams.longName : lotteryParams.name);
		lotteryText.append("</b><br/><small>");
		
		lotteryText.append(lotteryParams.firstPhaseBallsToDraw);
		lotteryText.append("/");
		lotteryText.append(lotteryParams.getFirstPhaseMaxBallNumberPrintText());
		// The second phase is listed only when it draws at least one ball. For example, 6
		// first-phase balls and 1 second-phase ball read "6/<first max> & 1/<second max>".
		if (lotteryParams.secondPhaseBallsToDraw > 0) {
			lotteryText.append(" & ");
			lotteryText.append(lotteryParams.secondPhaseBallsToDraw);
			lotteryText.append("/");
			lotteryText.append(lotteryParams.getSecondPhaseMaxBallNumberPrintText());			
		}
		if (lotteryParams.startFromZero) {
			lotteryText.append(" (" + appStartActivity.getResources().getString(R.string.from_0) + ")");
		}
		lotteryText.append("</small>");
		return lotteryText;
	}

}
