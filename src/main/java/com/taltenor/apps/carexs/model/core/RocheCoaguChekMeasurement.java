/*
 * Parses a text report from a Roche CoaguChek Pro II meter into a Reading. The report is split
 * into lines, and each line into a key and value at its first colon. Named keys fill the operator,
 * patient, code, expiry, date-time and check fields. The RES line holds comma-separated "value
 * unit" pairs, from which the INR, Quick percentage and seconds are taken. A leading "<" or ">" on
 * a value is stripped and recorded as a limit-failure comment. For expiry and date-time, the date
 * format is chosen by which separator the text contains.
 */
package com.taltenor.apps.carexs.model.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RocheCoaguChekMeasurement extends Reading
{
    /**
     * The three date formats use a two-digit year and the three date-time formats a four-digit
     * year. Whichever separator is tested first and found, in the order ".", "-", "/", picks the
     * format.
     */
    private static final DateTimeFormatter dotDateFormat = DateTimeFormat.forPattern("dd.MM.yy");
    private static final DateTimeFormatter isoDateFormat = DateTimeFormat.forPattern("yy-MM-dd");
    private static final DateTimeFormatter slashDateFormat = DateTimeFormat.forPattern("MM/dd/yy");
    private static final DateTimeFormatter dotDateTimeFormat = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
    private static final DateTimeFormatter isoDateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter slashDateTimeFormat = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm");

    private String operator;
    private String patient;
    private String parCode;
    private String serialNumber;
    private String sample;
    private int code;
    private LocalDate expiry;
    private String[] comments;
    private String[] checks;

    private float secValue;
    private int quickValue;
    private String inrText;

    /**
     * The source is set before parsing. With a null report only the source is set, and every other
     * field, including sample, stays at its default.
     */
    public RocheCoaguChekMeasurement(String report)
    {
        super();
        source = "RocheCoaguChekProII";
        parseReport(report);
    }
    
    // Entries are "value key" pairs separated by ", "
    private String lookupValue(String key, String report)
    {
        // Re-splits the whole RES string on every call. Each segment must contain a space, or
        // indexing the second element throws. A repeated unit keeps its last value. For example,
        // "2.5 INR, 35 %Q, 30.1 SEC" with key "INR" gives "2.5".
        final String[] splitted = report.split(", ");
        final Map<String, String> kv = new HashMap<String, String>();
        for (final String s : splitted)
        {
            final String[] splitted2 = s.split(" ");
            kv.put(splitted2[1], splitted2[0]);
        }
        return kv.get(key);
    }

    private String consumeLimitPrefix(String value, String comment, String prefix)
    {
        // Only one character is removed, so prefix must be a single character. For example, "<0.8"
        // with prefix "<" adds the given comment and returns "0.8".
        if (value.startsWith(prefix))
        {
            setComments(appendString(getComments(), comment));
            value = value.substring(1);
        }
        return value;
    }
    
    /**
     * A null array is treated as empty. Otherwise the strings are copied into an array one longer,
     * with the new string placed last.
     */
    static String[] appendString(String[] strings, String newString)
    {
        final String[] modified;
        if (strings == null)
        {
            modified = new String[] {newString};
        }
        else
        {
            final int strlen = strings.length;
            modified = Arrays.copyOf(strings, strlen+1);
            modified[strlen] = newString;
        }
        return modified;
    }

    private Map<String, String> parseKeyValues(String[] keyValuesString)
    {
        final Map<String, String> result = new HashMap<String, String>();
        for (final String kvString : keyValuesString)
        {
            // The limit of 2 splits at the first colon only, so a date-time value keeps the colon
            // of its HH:mm part. Lines without a colon are ignored. Neither keys nor values are
            // trimmed.
            final String[] splitted = kvString.split(":", 2);
            if (splitted.length == 2)
            {
                result.put(splitted[0], splitted[1]);
            }
        }
        return result;
    }

    private void parseReport(String report)
    {
        if (report != null)
        {
            // Accepts CRLF, LF or CR line breaks, in any mix.
            final Map<String, String> result = parseKeyValues(report.split("\\r\\n|\\n|\\r"));
            setParCode(result.get("PAR"));
            setPatient(result.get("PAT"));
            setOperator(result.get("OP"));
            setSerialNumber(result.get("SN"));
            // Only the presence of SAMP matters: any value, even an empty one, marks the sample as
            // control liquid.
            if (result.get("SAMP") == null) setSample("BLOOD"); else setSample("CONTROL_LIQUID");
            final String measurementString = result.get("RES");
            if (measurementString != null)
            {
                // The call order fixes the order of limit comments: INR first, then Quick, then
                // SEC.
                parseInr(measurementString);
                parseQuick(measurementString);
                parseSec(measurementString);
            }
            parseExpiry(result.get("EXP"));
            // The code must be a plain integer, or parseInt throws. Without CODE the code stays 0.
            if (result.get("CODE") != null) setCode(Integer.parseInt(result.get("CODE")));
            setDateTime(parseDateTime(result.get("D/T")));
            // Checks are appended in C1, C2, C3 order and absent ones are skipped, so checks stays
            // null when none is present.
            addCheck(result.get("C1"));
            addCheck(result.get("C2"));
            addCheck(result.get("C3"));
        }
    }

    private void addCheck(String value)
    {
        if (value != null) setChecks(appendString(checks, value));
    }
    
    private void parseSec(String value)
    {
        final String secString = lookupValue("SEC", value);
        if (secString != null)
        {
            // Both prefixes are tested in turn, each only at the start of the string left by the
            // previous step.
            final String secValStr1 = consumeLimitPrefix(secString, "SEC_LOWER_LIMIT_FAIL", "<");
            final String secValStr2 = consumeLimitPrefix(secValStr1, "SEC_UPPER_LIMIT_FAIL", ">");
            setSecValue(Float.parseFloat(secValStr2));
        }
    }
    
    private void parseQuick(String value)
    {
        final String quickString = lookupValue("%Q", value);
        if (quickString != null)
        {   
            final String quickValStr1 = consumeLimitPrefix(quickString, "QUICK_LOWER_LIMIT_FAIL", "<");
            final String quickValStr2 = consumeLimitPrefix(quickValStr1, "QUICK_UPPER_LIMIT_FAIL", ">");
            // The Quick value must be an integer once any prefix is removed; a decimal such as
            // "35.0" makes parseInt throw.
            setQuickValue(Integer.parseInt(quickValStr2));
        }
    }

    private void parseInr(String value)
    {
        final String inrString = lookupValue("INR", value);
        if (inrString != null)
        {
            // The raw text, including any "<" or ">", is kept for display, while the numeric value
            // goes to setValue.
            setInrText(inrString);
            final String inrValStr1 = consumeLimitPrefix(inrString, "INR_LOWER_LIMIT_FAIL", "<");
            final String inrValStr2 = consumeLimitPrefix(inrValStr1, "INR_UPPER_LIMIT_FAIL", ">");
            setValue(Float.parseFloat(inrValStr2));
        }
    }
    
    private void parseExpiry(String value)
    {
        if (value != null)
        {
            // A value with none of the three separators leaves the expiry null.
            final DateTimeFormatter formatter = value.contains(".") ?
                        dotDateFormat : (value.contains("-") ?
                                isoDateFormat : (value.contains("/") ?
                                        slashDateFormat : null));
            if (formatter != null)
            {
                setExpiry(formatter.parseLocalDate(value));
            }
        }
    }

    private DateTime parseDateTime(String value)
    {
        DateTime result = null;
        if (value != null)
        {
            final DateTimeFormatter formatter = value.contains(".") ?
                    dotDateTimeFormat : (value.contains("-") ?
                            isoDateTimeFormat : (value.contains("/") ?
                                    slashDateTimeFormat : null));
            if (formatter != null)
            {
                // Keeps the parsed wall-clock fields and attaches the device's default zone, so
                // the time is read as local to the device.
                result = formatter.parseDateTime(value).withZoneRetainFields(DateTimeZone.getDefault());
            }
        }
        return result;
    }

    public void setSecValue(float secValue)
    {
        this.secValue = secValue;
    }

    public void setQuickValue(int quickValue)
    {
        this.quickValue = quickValue;
    }

    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    public void setExpiry(LocalDate expiry)
    {
        this.expiry = expiry;
    }

    public void setComments(String[] comments)
    {
        this.comments = comments;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setPatient(String patient)
    {
        this.patient = patient;
    }

    public void setChecks(String[] checks)
    {
        this.checks = checks;
    }

    public String getOperator()
    {
        return operator;
    }

    public void setParCode(String parCode)
    {
        this.parCode = parCode;
    }

    public String getPatient()
    {
        return patient;
    }

    public void setSample(String sample)
    {
        this.sample = sample;
    }

    public String getParCode()
    {
        return parCode;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String[] getComments()
    {
        return comments;
    }

    public void setInrText(String inrText)
    {
        this.inrText = inrText;
    }

    public int getQuickValue()
    {
        return quickValue;
    }

    public float getSecValue()
    {
        return secValue;
    }

    public String getSample()
    {
        return sample;
    }

    public int getCode()
    {
        return code;
    }

    public LocalDate getExpiry()
    {
        return expiry;
    }

    public String[] getChecks()
    {
        return checks;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public String getInrText()
    {
        return inrText;
    }

    
}
