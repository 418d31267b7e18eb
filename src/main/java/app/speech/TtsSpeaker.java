/*
 * Base for the speakers: it owns a text-to-speech engine set to Traditional Chinese, a polling
 * thread and a handler bound to the constructing thread's looper, and it builds the spoken
 * sentence for a trade. Subclasses keep their own pending queue and supply getPendingCount and
 * speakNext. After start, the thread checks every 500 ms and posts message 100 when the engine is
 * ready, idle and has work pending. stop ends the loop and shuts the engine down.
 */
package app.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;
import com.midero.wellaBex.R;

import java.util.Locale;

public abstract class TtsSpeaker implements Runnable
{
    public interface StateListener
    {
        void onStateChanged(int state);
    }

    protected StateListener listener = null;
    private Context context = null;
    protected Thread thread = null;
    protected boolean running = false;
    protected TextToSpeech tts = null;
    /**
     * Set only by the init listener once Traditional Chinese is accepted; the polling loops speak
     * nothing before that.
     */
    protected boolean ready = false;
    private float speechRate = 1.0f;

    public TtsSpeaker(Context context, double speechRate, StateListener listener)
    {
        ready = false;
        this.context = context;
        this.speechRate = (float)speechRate;
        this.listener = listener;
        String engine = this.context.getString(R.string.ttsEngine);
        tts = new TextToSpeech(this.context, initListener, engine);
    }

    protected abstract int getPendingCount();

    protected abstract void speakNext();

    public static String getEngineErrorText(int state)
    {
        String text = "";
        switch (state) {
            case 1:
                text = "未安裝文字轉語音引擎，前往商店下載";
                break;
            case 2:
                text = "文字轉語音引擎不支援中文，前往商店下載";
                break;
            case 3:
                text = "文字轉語音引擎開啟失敗";
                break;
            default:
                break;
        }
        return text;
    }

    public boolean isRunning()
    {
        return running;
    }

    // threads
    public void start()
    {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop()
    {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    private String digitToChinese(String digitText)
    {
        String text = digitText;
        try {
            int digit = Integer.parseInt(digitText);
            switch (digit) {
                case 0:
                    text = "零";
                    break;

                case 1:
                    text = "一";
                    break;

                case 2:
                    text = "二";
                    break;

                case 3:
                    text = "三";
                    break;

                case 4:
                    text = "四";
                    break;

                case 5:
                    text = "五";
                    break;

                case 6:
                    text = "六";
                    break;

                case 7:
                    text = "七";
                    break;

                case 8:
                    text = "八";
                    break;

                case 9:
                    text = "九";
                    break;
            }

        } catch (NumberFormatException e) {
            DebugLog.error("RDLog", e.toString());
        }
        return text;
    }

    private String convertTrailingDigits(String symbolName)
    {
        String text = symbolName;
        char letter = symbolName.charAt(symbolName.length() - 2);
        if ((letter > 0) && (letter < 127)) {
            String digitText = "";
            for (int i = 4; i > 0; i--) {
                String digit = text.substring(text.length() - i, text.length() - i + 1);
                digitText += digitToChinese(digit);
            }
            text = text.substring(0, text.length() - 4) + digitText;
        }
        return text;
    }

    private String getTrend(SymbolQuote result)
    {
        // Compares field 0 with field 3: higher is spoken as rising, lower as falling, and equal
        // or missing values as flat.
        String trend = "平盤";
        if ((result != null) && (true == result.hasField(0)) && (true == result.hasField(3))) {
            double cur = result.getValue(0);
            double ref = result.getValue(3);
            if (cur > ref) {
                trend = "上漲";
            } else if (cur < ref) {
                trend = "下跌";
            }
        }
        return trend;
    }

    private String formatSpokenText(byte serviceId, String symbolId, String symbolName)
    {
        String text = symbolName;
        // convert trailing digits into chinese
        if (serviceId == 1) {
            text = convertTrailingDigits(text);
        } else if (serviceId == 109) {
            int pos = text.indexOf(";");
            String prefix = convertTrailingDigits(text.substring(0, pos));
            text = prefix + text.substring(pos + 1);
        }
        return text;
    }

    protected void speakTrade(byte serviceId, String symbolId, String symbolName, SymbolQuote priceInfo)
    {
        if (priceInfo == null) {
            return;
        }
        // Text field 47 is preferred as the name, with the caller's name as fallback when it is
        // null or empty. The sentence is the name, then "成交", then the display price, the trend
        // and the display text of field 6.
        String name = priceInfo.getText(47);
        if ((name == null) || (true == name.isEmpty())) {
            name = symbolName;
        }
        String price = priceInfo.getDisplayText(0);
        String trend = getTrend(priceInfo);
        String lots = priceInfo.getDisplayText(6);
        String text = formatSpokenText(serviceId, symbolId, name) + "成交" + price + trend + lots;
        speak(text);
    }

    protected void speak(String txt)
    {
        if (tts != null) {
            // QUEUE_FLUSH drops anything the engine is still saying or has queued, so each call
            // replaces the previous utterance rather than following it.
            tts.speak(txt, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    // Handler
    protected Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            // Messages 100 and 101 come from the polling loops, but speakNext and stop run on the
            // handler's looper thread.
            switch (msg.what) {
                case 100:
                    speakNext();
                    break;
                case 101:
                    stop();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener()
    {
        public void onInit(int status)
        {
            // Status 0 is TextToSpeech.SUCCESS. Only full language-and-country support is
            // accepted; otherwise the speaker stops and reports 2, and a failed init stops it and
            // reports 3.
            if (status == 0) {
                Locale locale = Locale.TRADITIONAL_CHINESE;
                int result = tts.setLanguage(locale);
                if (TextToSpeech.LANG_COUNTRY_AVAILABLE == result) {
                    tts.setLanguage(locale);
                    tts.setSpeechRate(speechRate);
                    ready = true;
                } else {
                    stop();
                    if (listener != null) {
                        listener.onStateChanged(2);
                    }
                }
            } else {
                stop();
                if (listener != null) {
                    listener.onStateChanged(3);
                }
            }
        }
    };

    public void run()
    {
        while (true == running) {
            if ((true == ready) && (getPendingCount() > 0)) {
                // Read once into a local so the null check and isSpeaking use the same engine,
                // even if stop clears the field on another thread in between.
                TextToSpeech engine = tts;
                if ((engine != null) && (false == engine.isSpeaking())) {
                    Message msg = new Message();
                    msg.what = 100;
                    handler.sendMessage(msg);
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                thread.interrupt();
            }
        }
    }
}
