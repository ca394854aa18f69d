package app.dispatch.ui;

import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.dispatch.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keypad state that collects digits in input and shows them in display. Without dot mode, the last
 * two digits are always shown as decimals.
 */
public class NumberPad
{
    /**
     * Raw keyed characters. Digit keys and the dot key stop at 9 characters, but setValue does not
     * enforce that cap.
     */
    StringBuffer input=new StringBuffer();
    TextView display;
    View container;

    boolean dotMode=false;
    private boolean limitEnabled = false;
    /**
     * The largest number of digits allowed after a dot. It is read only once bindWithLimit has set
     * limitEnabled.
     */
    private int maxValue = 2;
    private boolean selected = false;
    private boolean selectable = false;

    ArrayList<TextWatcher> watchers=new ArrayList<>();

    /**
     * The array index is passed to digitListener as the digit, so the order must stay 0 to 9.
     */
    public static final int[] BUTTON_IDS={
            R.id.Button0,
            R.id.Button1,
            R.id.Button2,
            R.id.Button3,
            R.id.Button4,
            R.id.Button5,
            R.id.Button6,
            R.id.Button7,
            R.id.Button8,
            R.id.Button9,
    };

    private void backspace()
    {
        // After the clear, input is empty, so the length check below deletes nothing more.
        if (selected) {
            // if selectable and selected by longpress
            // any backspace clears entire input field and sets selection to false
            clearInput();
            setSelected(false);

            refreshDisplay();
        }

        if(input.length()>0)
        {
            input.deleteCharAt(input.length()-1);
            refreshDisplay();
        }
    }

    private void clearInput()
    {
        input = new StringBuffer("");
    }

    /**
     * For "12.3": length 4, dot at 2, giving 1. For "12." it gives 0; with no dot it gives 0.
     */
    private int decimalPlaces(final String num) {
        // counts the digits after the decimal point
        int length = num.length();
        int index = num.indexOf(".");
        if (index == -1){
            return 0;
        }else{
            return (length-index-1);
        }
    }

    private void appendDigit(int digit)
    {
        if(input.length()<9)
        {
            // A zero typed into empty input is dropped, so the value never starts with a typed 0.
            if(!((input.length()==0)&&(digit==0)))
            {
                if(!limitEnabled){
                    input.append(digit);
                }else{
                    // if number of decimal places in input is less than given maximum
                    if(decimalPlaces(input.toString()) < maxValue) {
                        input.append(digit);
                    }
                }
            }
        }
        // This runs even when the digit was rejected, so watchers are notified on every key press.
        refreshDisplay();
    }

    /**
     * Without dot mode, dots are removed, the digits are left-padded to 3 and a dot goes before
     * the last two: "" gives "0.00", "5" gives "0.05", "1234" gives "12.34". Dot mode returns the
     * text unchanged.
     */
    private String formatAmount(String val)
    {
        String rv=new String(val);

        if(!dotMode)
        {
            rv = rv.replace(".","");
            int pl=3-rv.length();
            for(int i=0;i<pl;i++) rv="0"+rv;
            rv=rv.substring(0,rv.length()-2)+"."+rv.substring(rv.length()-2);
        }

        return rv;
    }

    private void refreshDisplay()
    {
        display.setText(formatAmount(input.toString()));

        notifyWatchers();
    }

    private View.OnClickListener digitListener(final int digit)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While selected, the first digit replaces the whole input instead of appending.
                if (selected) {
                    clearInput();
                    setSelected(false);
                }
                appendDigit(digit);
            }
        };
    }

    private void notifyWatchers()
    {
        // Watchers get the raw input, not the formatted amount. It is reported as a whole-text
        // change from offset 0.
        for(TextWatcher w:watchers)
        {
            String t=input.toString();
            w.onTextChanged(t,0,0,t.length());
        }
    }

    public void addWatcher(TextWatcher watcher)
    {
        // Registering the same watcher twice has no effect.
        if(!watchers.contains(watcher)) watchers.add(watcher);
    }

    public void setSelectable(boolean enabled) {
        // if enabled, allows an extra feature to allow insertion of number
        // using keys, and not entire string
        // long click will select entire input field and change background color
        // any number input will remove the selection and change background to transparent

        this.selectable = enabled;

        if (enabled){
            // if enabled, set onlongclick listener to display
            display.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so Android also delivers
                    // the click, and the click listener then clears the selection.
                    if (selected == false) {
                        setSelected(true);
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // if enabled, set onclick listener to display
            display.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected == true) {
                        // if entire input is selected and display is clicked, remove selection
                        // and change background color to transparent
                        setSelected(false);
                    }
                }
            });
        }else{
            // Don't listen to any clicks if selectable is set to false by user
            display.setOnClickListener(null);
            display.setOnLongClickListener(null);
        }
    }

    public void removeWatcher(TextWatcher watcher)
    {
        watchers.remove(watcher);
    }

    public String getValue()
    {
        return formatAmount(input.toString());
    }

    /**
     * Does nothing unless selectable, so a pad that is not selectable never enters the selected
     * state.
     */
    public void setSelected(boolean enabled) {
        /*
        Allows entire input from keyboard to be changed when enabled
         */
        if (selectable) {
            this.selected = enabled;
            updateBackground();
        }
    }

    /**
     * Needs display, so it must not run before bind.
     */
    private void updateBackground(){
        if (selected){
            display.setBackgroundResource(R.color.numpad_selected_background_color);
        }else{
            display.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Without dot mode, "4.5" is parsed and rewritten as "4.50" and "4" as "4.00". A non-numeric
     * value throws NumberFormatException. The null locale keeps "." as the separator.
     */
    public void setValue(String val)
    {
        if(!dotMode){
            // only for price when in dotMode==false
            if (!val.contains(".") || val.indexOf(".") != val.length() - 3) {
                // a price of 4 should be "4.00" (last 2 decimal places)
                // if actual price contains only 2 decimal places, don't reformat
                // it by converting it to Double and back into string

                // reformat string val to 2 decimal places
                double doubleVal = Double.parseDouble(val);
                val = String.format((Locale) null, "%.2f", doubleVal);
            }
        }

        // strip leading zeros
        while(val.startsWith("0") && !val.startsWith("0.")) val = val.substring(1);
        // "007.50" becomes "7.50", "0.50" keeps its zero, and "000" becomes empty.
        input = new StringBuffer(val);

        // Programmatic values drop any selection and notify watchers like typed input.
        setSelected(false);
        refreshDisplay();
    }

    /**
     * Must run before any key press or setValue, since they all write to display.
     */
    public void bind(View container, boolean dotMode)
    {
        this.container=container;
        display=(TextView)container.findViewById(R.id.pane_numberpad_text);
        this.dotMode = dotMode;

        for(int i=0;i<BUTTON_IDS.length;i++)
        {
            container.findViewById(BUTTON_IDS[i]).setOnClickListener(digitListener(i));
        }
        // ButtonC removes one character, or everything while selected.
        container.findViewById(R.id.ButtonC).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backspace();
            }
        });

        // The layout may omit the dot button, so it is null-checked.
        Button b=(Button)container.findViewById(R.id.ButtonDot);
        if(b!=null)
        {
            if(dotMode)
            {
                b.setText(".");
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (selected) {
                            clearInput();
                            setSelected(false);
                        }
                        // Only one dot is allowed, under the same 9-character cap as digits. The
                        // text is shown raw, which matches formatAmount in dot mode.
                        if(!input.toString().contains("."))
                            if(input.length()<9)
                            {
                                input.append(".");
                                display.setText(input);
                                notifyWatchers();
                            }
                    }
                });
            }
            else
            {
                b.setText("00");
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each zero goes through the normal rules, so empty input gets neither and
                        // 8 characters get only one.
                        if (selected) {
                            clearInput();
                            setSelected(false);
                        }
                        appendDigit(0);
                        appendDigit(0);
                    }
                });
            }
        }

        // Shows the empty input at once, as "0.00" when not in dot mode.
        refreshDisplay();
        updateBackground();
    }

    /**
     * The limit stays on for later plain bind calls, which do not reset it.
     */
    public void bindWithLimit(View container, boolean dotMode, int maxValue){

        limitEnabled = true;
        this.maxValue = maxValue;

        bind(container, dotMode);
    }
}
