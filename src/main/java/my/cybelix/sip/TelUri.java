/*
 * Represents a telephone number as a tel-scheme Uri. parseTelUri strips the display name, angle
 * brackets and parameters from the text forms it accepts and keeps the number. The instance
 * methods normalize that number once and add a phone-context parameter for certain prefixes. They
 * render it as plain, bracketed or display text. Parcel writing puts the class name first, and
 * readFields skips it again.
 */
package my.cybelix.sip;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.VippieApplication;
import my.cybelix.util.StringUtils;

public class TelUri extends Uri
{
    /**
     * computeStrings leaves numbers matching any of these exactly as given.
     */
    private static final String[] specialNumberPatterns = {
            "^.*#+$", "^121$", "^991$", "^994$", "^999$", "^100$", "^103$",
            "^600-81-\\d\\d\\d\\d$", "^600-82-\\d\\d\\d\\d$", "^600-83-\\d\\d\\d\\d$",
            "^600-84-\\d\\d\\d\\d$", "^600-85-\\d\\d\\d\\d$", "^600-86-\\d\\d\\d\\d$",
            "^1800[\\d\\s-]+$", "^1300[\\d\\s-]+$", "^1700[\\d\\s-]+$",
            "^15454$", "^15999$", "^15888$" };
    /**
     * These are the number bodies accepted in every format. One is an optional plus followed by
     * digits, spaces and hyphens. Another is a code that starts with a star or a hash and ends
     * with a hash. The last is a double star followed by digits.
     */
    private static final String[] dialPatterns = {
            "\\+?[\\d\\s-]+", "\\*.+#", "#.+#", "\\*\\*[\\d\\s-]+" };
    public static final Parcelable.Creator CREATOR =
            new TelUriCreator();

    protected TelUri(Parcel in)
    {
        super(in);
        // Starts uncached, so the first read normalizes the user part restored from the parcel.
        cachedNumber = null;
    }

    public TelUri(String number)
    {
        super(number, null, null, null);
    }

    /**
     * format holds one %s, which is filled with each dial pattern in turn, and the result is true
     * as soon as the whole number matches one. For example, "^tel:%s$" with the first pattern
     * accepts "tel:+1 555".
     */
    private static boolean matchesFormat(final String number, final String format)
    {
        boolean result = false;
        for (String dial: dialPatterns)
        {
            if (number.matches(String.format(format, dial)))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Peels off layers in a fixed order, each step feeding the next: display name, brackets,
     * parameters, scheme, then the bare number, from which spaces and tabs are removed but hyphens
     * are kept. For example, "Desk" <tel:+1 555;phone-context=x> becomes <tel:+1
     * 555;phone-context=x>, then tel:+1 555;phone-context=x, then tel:+1 555, then +1 555, giving
     * a TelUri of +1555. Returns null when what is left matches no dial pattern, as for sip:a@b.
     */
    public static TelUri parseTelUri(String number)
    {
        // #1: "xxxxx" <tel:pattern;phone-context=+6018>
        // #2: "xxxx" <tel:pattern>
        // #3: <tel:pattern;phone-context=+6018>
        // #4: <tel:pattern>
        // #5: tel:pattern;xxxxx=yyyyy
        // #6: tel:pattern
        // #7: pattern

        if (matchesFormat(number, "^\".+\" <tel:%s;phone-context=.+>$") ||
            matchesFormat(number, "^\".+\" <tel:%s>$"))
        {
            // Keeps everything from the first '<', which drops the quoted name and the space.
            number = number.substring(number.indexOf("<"), number.length());
        }

        if (matchesFormat(number, "^<tel:%s;phone-context=.+>$") ||
            matchesFormat(number, "^<tel:%s>$"))
        {
            number = number.substring(1, number.length() - 1);  // remove <>
        }
        if (matchesFormat(number, "^tel:%s;.+$"))
        {
            final int pos = number.indexOf(";");
            number = number.substring(0, pos);
        }

        if (matchesFormat(number, "^tel:%s$"))
        {
            number = number.substring(4);
        }

        TelUri uri = null;
        if (matchesFormat(number, "^%s$"))
        {
            number = number.replace(" ", "");
            number = number.replace("\t", "");
            uri = new TelUri(number);
        }

        return uri;
    }

    @Override
    public final String getScheme()
    {
        return "tel";
    }

    private static final String[] telUriFormats = {
        "^\".+\" <tel:%s>$",
        "^\".+\" <tel:%s;phone-context=.+>$",
        "^<tel:%s>$",
        "^<tel:%s;phone-context=.+>$",
        "^tel:%s$",
        "^tel:%s;.+$",
        "^%s$"
    };

    /**
     * getUriString adds a phone-context parameter to numbers with these prefixes.
     */
    private static final String[] phoneContextPatterns = {
            "^\\+6018.+$",
            "^006018.+$" };

    /**
     * Holds the normalized user part, filled by the first computeStrings call and reused
     * afterwards.
     */
    private String cachedNumber;

    // Normalizes the user part once and caches it; special numbers are kept as they are
    private String computeStrings(){
        
        String number;
        if (cachedNumber != null){
            number = cachedNumber;
        }else{
            number = getUser();
            // non-parsed version
            for (String specialPattern: specialNumberPatterns)
            {
                if (number.matches(specialPattern))
                {
                    // found one
                    cachedNumber = number;
                    return number;
                }
            }

            // Only a leading 00 changes the number, so "0044 20" becomes "+44 20". Plus-prefixed,
            // double-star, single-0 and all other numbers stay unchanged.
            if (number.matches("^\\+[\\d\\s-]+$") ||
                    number.matches("^\\*\\*[\\d\\s-]+$"))
            {
                number = String.format("%s", number);
            }
            else if (number.matches("^00[\\d\\s-]+$"))
            {
                number = String.format("+%s", number.substring(2));
            }
            else if (number.matches("^0[\\d\\s-]+$"))
            {
                number = "" + number;
            }
            else
            {
                number = String.format("%s", number);
            }
            cachedNumber = number;
        }
        return number;
    }

    @Override
    public final boolean isSecure()
    {
        return !StringUtils.isEmpty(getUser());
    }

    // a number has no host: it is valid with a user part
    @Override
    public final boolean isValid()
    {
        return isSecure();
    }

    @Override
    public final String getUri()
    {

         // Unlike getUriString, this adds no phone-context.
         return String.format("%s:%s", getScheme(), computeStrings());
    }

    @Override
    public final String getUriString()
    {
        String number = computeStrings();
        // A number that already carries a phone-context is left alone. Otherwise the context from
        // settings is appended only when the number starts with one of the prefixes.
        if (!number.contains(";phone-context="))
        {
            boolean matches = false;
            for (String phoneContextPattern: phoneContextPatterns)
            {
                if (number.matches(phoneContextPattern))
                {
                    matches = true;
                    break;
                }
            }
            Log.v("Phone context required: " + matches);
            if (matches)
            {
                final String phoneContext =
                        VippieApplication.getSettings().getPhoneContext();
                number += ";phone-context=" + phoneContext;
            }
        }

        return String.format("%s:%s", getScheme(), number);
    }

    @Override
    public final String getDisplayUri()
    {
        // getUriString output starts with tel:, so a number matching a dial pattern, with or
        // without parameters, is wrapped, for example as <tel:+1555>. One that matches no pattern,
        // such as tel:abc, is logged and returned unchanged.
        final String uriString = getUriString();
        String dispUri = uriString;

        boolean isValid = true;
        boolean appendSchema = false;
        boolean appendBrackets = false;
        if (matchesFormat(uriString, "^<tel:%s>$") ||
            matchesFormat(uriString, "^<tel:%s;phone-context=.+>$"))
        {
            appendBrackets = false;
            appendSchema = false;
        }
        else if (matchesFormat(uriString, "^tel:%s$") ||
                 matchesFormat(uriString, "^tel:%s;.+$"))
        {
            appendBrackets = true;
            appendSchema = false;
        }
        else if (matchesFormat(uriString, "^%s$"))
        {
            appendBrackets = true;
            appendSchema = true;
        }
        else
        {
            // unhandled case
            isValid = false;
            appendBrackets = true;
            appendSchema = true;
        }

        if (isValid)
        {
            if (appendSchema)
            {
                dispUri = String.format("%s:%s", getScheme(), uriString);
            }
            if (appendBrackets)
            {
                dispUri = String.format("<%s>", dispUri);
            }
        }
        else
        {
            Log.w(String.format("Number %s is not valid tel uri", uriString));
        }
        return dispUri;
    }

    @Override
    public final String getDisplayAddress()
    {
        return computeStrings();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The class name is written ahead of the fields and readFields discards it, so these two
        // methods must keep the same order.
        out.writeString(getClass().getName());
        super.writeFields(out);
    }

    @Override
    protected final void readFields(Parcel in)
    {
        in.readString();
        super.readFields(in);
    }

    @Override
    public final void writeFields(Parcel out)
    {
        // Writes only the superclass fields, without the class name that writeToParcel adds.
        super.writeFields(out);
    }

}
