/*
 * Static helpers that write numbers into TextViews and pick trend icons. They round magnitudes
 * with BigDecimal HALF_UP, group thousands with DecimalFormat "#,###", and re-attach a sign by
 * hand. Colour comes from SymbolColors.getTrendColor with a type index: 0 for positive, 1 for
 * negative, 2 for zero or neutral. Type 3 is applied to the secondary view in the two-view
 * helpers.
 */
package chart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.wellaBex.R;

import app.colors.SymbolColors;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

// 用來統一處理字串的
public class PriceFormat {

	public static int DEFAULT_DIGITS = 6;
	public static int DEFAULT_SCALE = 5;
	public static int DEFAULT_GROUP = 3;

	/**
	 * 取出絕對值
	 */
	public static double absValue( double _value ) {
		return _value >= 0 ? _value : -1 * _value;
	}

	/**
	 * 取小數點後兩位，無窮大或非數值時回傳 0
	 */
	public static Double roundToCents(double _price)
	{
		if (Double.isInfinite(_price) || Double.isNaN(_price))
			return Double.valueOf(0);
		// new BigDecimal(double) keeps the exact binary value, so 1.005 (stored just below) rounds
		// to 1.00. The sign is re-applied after rounding the magnitude, so -1.234 becomes 1.23 and
		// then -1.23.
		BigDecimal roundedMagnitude = new BigDecimal(absValue(_price)).setScale(2, RoundingMode.HALF_UP);
		return Double.valueOf(_price != 0
				? roundedMagnitude.doubleValue() * (_price > 0 ? 1.0D : -1.0D)
				: roundedMagnitude.doubleValue());
	}

	/**
	 * 以指定數量的星號取代文字內容
	 */
	public static void setMaskedText(TextView _text, Integer _count ) {
		int count = _text.getText().length();
		StringBuilder asterisk = new StringBuilder();
		// Writes exactly _count asterisks whatever the current text length; zero leaves the text
		// empty.
		for( int i = 0; i < _count; i ++ ) {
			asterisk.append("*");
		}
		_text.setText(asterisk);
		_text.setTextColor( SymbolColors.getTrendColor( 2 ) );
	}

	/**
	 * 取整數、千分位逗號、正負號及色彩
	 */
	public static void setSignedAmount(double _amount, TextView _text1, TextView _text2 ) {
		DecimalFormat format = new DecimalFormat("#,###");
		// The magnitude is rounded HALF_UP to a whole number before grouping, so -1234.5 gives
		// 1235 and the text "-1,235". Zero gets no sign and colour type 2.
		final String wholeAmount = format.format(
				new BigDecimal( absValue( _amount ) ).setScale(0, RoundingMode.HALF_UP).doubleValue() );

		String prefix1 = "";
		int colorType = 2;
		if( _amount > 0 ) {
			prefix1 = "+";
			colorType = 0;
		}

		String prefix2 = "";
		if( _amount < 0 ) {
			prefix2 = "-";
			colorType = 1;
		}

		int bkground = SymbolColors.getTrendColor( 3 );
		_text1.setTextColor( SymbolColors.getTrendColor( colorType ) );
		// The second view only receives colour type 3; its text is not changed.
		_text2.setTextColor( bkground );
		_text1.setText( prefix2  + prefix1 + wholeAmount );
	}

	/**
	 * 依據上下準備圖片
	 */
	public static void setTrendIcon(double _value, double _origin, ImageView _icon ) {
		_icon.setVisibility(View.VISIBLE);
		// The loop runs once as a breakable block. A zero origin, or a zero value, falls through
		// to the neutral icon.
		do {
			if( _origin == 0 ) {
				break;
			}

			if( _value > 0 ) {
				_icon.setBackgroundResource( R.drawable.mbkui_icon_up );
				return;
			}
			else if( _value < 0 ) {
				_icon.setBackgroundResource( R.drawable.mbkui_icon_down );
				return;
			}
		} while ( false );

		_icon.setBackgroundResource( R.drawable.mbkui_icon_normal );
	}

	/**
	 * 取整數、千分位逗號、正負色彩
	 */
	public static void setRoundedAmount(double _amount, TextView _text ) {
		DecimalFormat format = new DecimalFormat("#,###");
		final String wholeAmount = format.format(
				absValue (  new BigDecimal(absValue( _amount ) ).setScale(0, RoundingMode.HALF_UP).doubleValue() ) );

		// Only the colour carries the sign; the text is always the unsigned rounded magnitude.
		int colorType = 0;
		if( _amount < 0 ) {
			colorType = 1;
		} else if( _amount > 0 ) {
			colorType = 0;
		} else {
			colorType = 2;
		}

		int fontColored = SymbolColors.getTrendColor( colorType );
		_text.setTextColor( fontColored );
		_text.setText( wholeAmount );
	}

	/**
	 * 千分位逗號、正負號及色彩
	 */
	public static void setSignedNumber(double _amount, TextView _text ) {
		DecimalFormat format = new DecimalFormat("#,###");
		// No BigDecimal rounding here, so DecimalFormat's default HALF_EVEN applies. For example,
		// -1234.5 formats as "1,234" and then becomes "-1,234".
		String wholeNumber = format.format(absValue ( _amount ) );
		int colorType = 0;
		do {
			if( _amount > 0 ) {
				colorType = 0;
				wholeNumber = "+" + wholeNumber;
				break;
			}

			// Reached for zero and negative amounts; the block below then switches negatives to
			// colour type 1 and adds the minus sign.
			colorType = 2;
		} while( false );
		do {
			if( _amount < 0 ) {
				colorType = 1;
				wholeNumber = "-" + wholeNumber;
				break;
			}

		} while( false );
		_text.setTextColor( SymbolColors.getTrendColor(colorType) );
		_text.setText( wholeNumber );
	}

	/**
	 * 取整數、千分位逗號
	 */
	public static void setWholeNumber(double _amount, TextView _text ) {
		DecimalFormat format = new DecimalFormat("#,###");
		// Math.round runs before the sign is dropped, so -2.5 rounds to -2 and shows "2". The
		// colour is always type 2.
		String wholeNumber = format.format(absValue ( Math.round( _amount ) ) );
		_text.setTextColor( SymbolColors.getTrendColor(2) );
		_text.setText( wholeNumber );
	}

	/**
	 * 百分比及色彩
	 */
	public static void setPercentText(double _number, double _origin, TextView _text ) {
		// Shows the magnitude of _origin, not _number. _number only picks the colour. The quoted
		// '%' is a literal, so nothing is multiplied by 100; for example, -3.456 shows "3.46%".
		final double wholeValue = new BigDecimal( absValue(_origin) ).setScale(2, RoundingMode.HALF_UP).doubleValue();

		DecimalFormat format = new DecimalFormat("0.00'%'");

		int colorType = 2;
		String numberText = format.format(wholeValue);


		if( _origin != 0 ) {
			if( _number > 0 ) {
				colorType = 0;
			}

			if( _number < 0 ) {
				colorType = 1;
			}
		}
		else {
			colorType = 2;

			// With a zero origin, a positive number shows "-"; otherwise "0.00%" is shown.
			if (_number > 0) {
				numberText = "-";
			}
		}
		_text.setTextColor( SymbolColors.getTrendColor( colorType ) );
		_text.setText( numberText );
	}

	/**
	 * 百分比正負號兩種色彩
	 */
	public static void setPercentPair(double _number, double _origin, TextView _main, TextView _slave ) {
		final double wholeValue = new BigDecimal( absValue(_origin) ).setScale(2, RoundingMode.HALF_UP).doubleValue();
		DecimalFormat format = new DecimalFormat("0.00'%'");
		// "-" stays only when origin is zero and number is positive. With a zero origin and a
		// non-positive number, the text becomes "0.00%".
		String numberText = "-";

		int colorType = 2;
		if( _origin != 0 ) {
			String prefix = "";
			if( _number > 0 ) {
				prefix = "+";
				colorType = 0;
			}

			if( _number < 0 ) {
				prefix = "-";
				colorType = 1;
			}

			numberText = prefix + format.format(wholeValue);

		}
		else{
			colorType = 2;

			if (!(_number > 0)) {
				numberText = format.format(wholeValue);
			}
		}

		_slave.setTextColor( SymbolColors.getTrendColor(3) );
		_main.setTextColor( SymbolColors.getTrendColor( colorType ) );
		_main.setText( numberText );
	}

	/**
	 * 小數點兩位及色彩
	 */
	public static void setTwoDecimals(double _number, TextView _text ) {
		// new BigDecimal throws on infinite or NaN input, which the catch turns into "-".
		try {
			final double wholeValue = new BigDecimal(absValue(_number)).setScale(2, RoundingMode.HALF_UP).doubleValue();
			DecimalFormat format = new DecimalFormat("0.00");

			_text.setTextColor(SymbolColors.getTrendColor(2));
			_text.setText(format.format(wholeValue));
		}
		catch(Exception e ) {
			_text.setText( "-" );
		}
	}

}
