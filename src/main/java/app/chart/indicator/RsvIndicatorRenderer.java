/*
 * Computes a stochastic oscillator for every bar in loadSettings. RSV uses a look-back of
 * parameters[0] bars, and K and D are running averages weighted by parameters[1] and
 * parameters[2]. When the flags in parameters[3] and parameters[4] are 1, it also builds a J line
 * as 3D - 2K and a 3K - 2D line. drawOverlay plots K, D and J on a fixed range, drawGridLines
 * places guides at one fifth, half and four fifths of the panel height, drawYAxisLabels labels
 * them 80, 50 and 20, and buildValueText formats one bar as coloured text.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;

import app.chart.ChartSettings;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import app.chart2.Style;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

public class RsvIndicatorRenderer extends  AbstractChart{
    private final DoubleSeries rsvSeries = new DoubleSeries();
    private final DoubleSeries kSeries = new DoubleSeries();
    private final DoubleSeries dSeries = new DoubleSeries();
    private final DoubleSeries jSeries = new DoubleSeries();
    private final DoubleSeries threeKTwoDSeries = new DoubleSeries();
    /**
     * Colours by position: 0 RSV, 1 K, 2 D, 3 the 3K-2D line, 4 J; applySettings may replace
     * entries 1 and 2.
     */
    protected int[] colors = {
            IndicatorConfig.colorPurple,
            IndicatorConfig.MaTwoColors.ma1Color,
            IndicatorConfig.MaTwoColors.ma2Color,
            IndicatorConfig.colorCyan,
            IndicatorConfig.colorMagenta,};

    /**
     * RSV look-back, K weight and D weight, then the J flag and the 3K-2D flag, where 1 turns a
     * line on.
     */
    protected int[] parameters = {9,3,3,1,1};

    /**
     * Pixel y of the 80, 50 and 20 guides. Only drawGridLines assigns it, and drawYAxisLabels
     * reads it, so drawGridLines must run first.
     */
    private int[] guideYs;

    public RsvIndicatorRenderer(Canvas canvas,Canvas overlayCanvas, Context context) {
        super(canvas,overlayCanvas, context);
    }

    @Override
    public ChartSettings createAxisConfig() {
        ChartSettings config=new ChartSettings();
        config.precision=5;
        config.lineStyle=2;
        return config;
    }

    @Override
    public double getValueAt(int index) {
        return kSeries.get(index);
    }

    /**
     * Reads the look-back from the "rsv" style and colour plus weight from "k" and "d1", passing
     * the current entries as the fallback argument. The flags and colours 0, 3 and 4 stay
     * unchanged, and new values apply at the next loadSettings.
     */
    @Override
    public void applySettings(Panel panel) {

        Style rsv=panel.getStyle("rsv");
        parameters[0]=intOrDefault(rsv.getValue(), parameters[0]);

        Style k=panel.getStyle("k");
        colors[1]=parseColorOrDefault(k.getColor(), colors[1]);
        parameters[1]=intOrDefault(k.getValue(), parameters[1]);

        Style d=panel.getStyle("d1");
        colors[2]=parseColorOrDefault(d.getColor(), colors[2]);
        parameters[2]=intOrDefault(d.getValue(), parameters[2]);
    }

    /**
     * Formats the latest bar; with no bars the index is -1 and the result is null.
     */
    @Override
    public SpannableStringBuilder buildInfoText() {
        int index =symbolData.getCount()-1;
        return buildValueText(index);
    }

    /**
     * Each value is rounded half-up to axisConfig.precision places and gets its own coloured span,
     * in the order K, D, 3K-2D, J, RSV. Both the K and D labels carry the RSV look-back, and the
     * optional parts follow the same flags loadSettings uses.
     */
    @Override
    public SpannableStringBuilder buildValueText(int index) {

        if(index ==-1)
            return null;
        SpannableStringBuilder result=new SpannableStringBuilder("");

        int scale= axisConfig.precision;


        double kVal=kSeries.get(index);
        BigDecimal ak =new BigDecimal(kVal).setScale(scale, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder ks=new SpannableStringBuilder("K");
        ks.append(String.valueOf(parameters[0])).append(":");
        ks.append(ak.toString()).append(" ");
        ks.setSpan(new ForegroundColorSpan(colors[1]),0, ks.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.append(ks);


        double dVal=dSeries.get(index);
        BigDecimal ad =new BigDecimal(dVal).setScale(scale, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder ds=new SpannableStringBuilder("D");
        ds.append(String.valueOf(parameters[0])).append(":");
        ds.append(ad.toString()).append(" ");
        ds.setSpan(new ForegroundColorSpan(colors[2]),0, ds.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.append(ds);


        if(parameters[parameters.length - 1] ==1){
            double adjVal=threeKTwoDSeries.get(index);
            BigDecimal adj =new BigDecimal(adjVal).setScale(scale, BigDecimal.ROUND_HALF_UP);
            SpannableStringBuilder adjs=new SpannableStringBuilder("3K-2D:");
            adjs.append(adj.toString()).append(" ");
            adjs.setSpan(new ForegroundColorSpan(colors[3]),0, adjs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.append(adjs);
        }

        if(parameters[parameters.length - 2] ==1){
            double jVal=jSeries.get(index);
            BigDecimal aj =new BigDecimal(jVal).setScale(scale, BigDecimal.ROUND_HALF_UP);
            SpannableStringBuilder mas=new SpannableStringBuilder("J:");
            mas.append(aj.toString()).append(" ");
            mas.setSpan(new ForegroundColorSpan(colors[4]),0, mas.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.append(mas);
        }

        double val=rsvSeries.get(index);
        BigDecimal av =new BigDecimal(val).setScale(scale, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder sti=new SpannableStringBuilder("RSV:");
        sti.append(av.toString()).append(" ");
        sti.setSpan(new ForegroundColorSpan(colors[0]),0, sti.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.append(sti);

        return result;
    }

    /**
     * Rebuilds every series from scratch. Bars before index period-1 lack a full look-back and get
     * 50 in each series. Example: a window high of 20, low of 10 and close of 18 gives RSV
     * (18-10)*100/10 = 80. A flat window gives 50 instead of dividing by zero.
     */
    @Override
    public void loadSettings() {
        rsvSeries.clear();
        kSeries.clear();
        dSeries.clear();
        jSeries.clear();
        threeKTwoDSeries.clear();

        for(int i=0; i<symbolData.getCount(); i++){
            int period=parameters[0];
            int m1=parameters[1];
            int m2=parameters[2];
            if(i<period-1){
                rsvSeries.add(50.0);
                kSeries.add(50.0);
                dSeries.add(50.0);
                jSeries.add(50.0);
                threeKTwoDSeries.add(50.0);

            }else{

                double h =maxOver(10,i-parameters[0]+1,i);
                double l =minOver(11,i-parameters[0]+1,i);
                double rsv = (h==l)?50: (getValue(i,3)-l)*100/(h-l);
                rsvSeries.add(rsv);

                // Running average: with m1 = 3, previous K 50 and RSV 80, K = (80 + 2*50)/3 = 60.
                // At bar 0 there is no previous K or D, so the midpoint 50 is used instead.
                kSeries.add((rsv+ (m1-1)* (i>0?kSeries.get(i-1):50.0))/m1);
                // D smooths K the same way: with m2 = 3, K 60 and previous D 50 give D = 160/3 ≈
                // 53.33, so J = 3*53.33 - 2*60 = 40 and 3K-2D = 180 - 106.67 = 73.33.
                dSeries.add((kSeries.get(i)+ (m2-1)* (i>0?dSeries.get(i-1):50.0))/m2);
                if(parameters[parameters.length - 2]==1){
                    double j = 3*dSeries.get(i) -2*kSeries.get(i);
                    jSeries.add(j);
                }
                if(parameters[parameters.length - 1] ==1){
                    double threeKTwoD =3*kSeries.get(i) -2* dSeries.get(i);
                    threeKTwoDSeries.add(threeKTwoD);
                }
            }
        }
    }

    /**
     * The bounds are fixed at 100 and 0 whatever data is loaded.
     */
    @Override
    public void computeRange() {
        minPrice =100;
        maxPrice =0;
    }

    /**
     * Only K, D and, when its flag is 1, J are drawn; RSV and 3K-2D appear only in the value text.
     */
    @Override
    public void drawOverlay() {
        drawSeriesLine(kSeries, colors[1], 2.0F);
        drawSeriesLine(dSeries, colors[2], 2.0F);
        if(parameters[parameters.length - 2] ==1){
            drawSeriesLine(jSeries, colors[4], 2.0F);
        }
    }

    /**
     * Each baseline sits half the text size below its guide, so the number roughly centres on the
     * line.
     */
    @Override
    public void drawYAxisLabels(){
        int l=left;
        int ts= compactMode?compactTextSize:labelTextSize;
        int y80=guideYs[0];
        int y50=guideYs[1];
        int y20=guideYs[2];
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(ts);


        drawBackground();


        paint.setColor(Color.WHITE);
        canvas.drawText("80",l,y80+ts/2,paint);

        paint.setColor(Color.WHITE);
        canvas.drawText("50",l,y50+ts/2,paint);

        paint.setColor(Color.WHITE);
        canvas.drawText("20",l,y20+ts/2,paint);
    }

    /**
     * Example: top 0 and bottom 200 give guides at 40, 100 and 160, matching the labels 80, 50 and
     * 20 from top to bottom.
     */
    @Override
    public void drawGridLines(){
        int t=top;
        int b=bottom;
        int l=left;
        int r=right;

        int y80=t+(b-t)/5;
        int y50=t+(b-t)/2;
        int y20=t+(b-t)*4/5;
        guideYs =new int[]{
                y80,
                y50,
                y20,
        };

        paint.reset();
        for(int i = 0; i< guideYs.length; i++) {
            int y=guideYs[i];
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(IndicatorConfig.gridColor);
            canvas.drawLine(l, y, r, y, paint);
        }
    }
}
