/*
 * Shows a popup over the highlighted chart point with its value rounded to a whole number with
 * comma thousands separators, using the candle high for candle entries and y for all others.
 * getOffset shifts the popup left by half its width and up by its full height, so it sits centred
 * above the point.
 */
package app.heartrate.history;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import com.solvarix.healthwatcher.R;

public class ChartMarkerView extends MarkerView {
   private final TextView valueText;

   public ChartMarkerView(Context context, int layoutResource) {
      super(context, layoutResource);
      this.valueText = (TextView)this.findViewById(R.id.marker_text);
   }

   public MPPointF getOffset() {
      return new MPPointF((float)(-(this.getWidth() / 2)), (float)(-this.getHeight()));
   }

   public void refreshContent(Entry e, Highlight highlight) {
      if (e instanceof CandleEntry) {
         CandleEntry ce = (CandleEntry)e;
         this.valueText.setText(Utils.formatNumber(ce.getHigh(), 0, true, ','));
      } else {
         this.valueText.setText(Utils.formatNumber(e.getY(), 0, true, ','));
      }

      // The base class then lays out the popup with the new text.
      super.refreshContent(e, highlight);
   }
}
