package ag.common.data;

public class DataLongObject {

    /**
     * @return the number in the text, 0 for null or empty text
     * @throws NumberFormatException for text that is no number
     */
    public static long getLong(String value) {
        if (value == null || value.isEmpty())
            return 0L;
        return Long.parseLong(value);
    }
}
