package jp.co.telvezo.oru.peer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscalationRequest {
    private static final String REGEX = "ReceiptNumber=(\\d+)\r\nSessionID=(\\w+)\r\nSupportLogId=(\\d+)\r\n$";

    private static final Pattern PATTERN = Pattern.compile(REGEX);

    private final int mReceiptNumber;

    private final String mSessionId;

    private final long mSupportLogId;

    public EscalationRequest(int receiptNumber, String sessionId, long supportLogId) {
        if (receiptNumber < 0) {
            throw new IllegalArgumentException("receiptNumber < 0.");
        }

        if (sessionId == null) {
            throw new IllegalArgumentException("sessionId is null.");
        }

        if (supportLogId < 0) {
            throw new IllegalArgumentException("supportLogId < 0.");
        }

        mReceiptNumber = receiptNumber;
        mSessionId = sessionId;
        mSupportLogId = supportLogId;
    }

    public int getReceiptNumber() {
        return mReceiptNumber;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public long getSupportLogId() {
        return mSupportLogId;
    }

    @Override
    public String toString() {
        return String.format("ReceiptNumber=%d\r\nSessionID=%s\r\nSupportLogId=%d",
                mReceiptNumber, mSessionId, mSupportLogId);
    }

    public static EscalationRequest Parse(String value) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException("value is null.");
        }

        final Matcher match = PATTERN.matcher(value);
        if (!match.find() || match.groupCount() != 3) {
            throw new IllegalArgumentException("invalid format.");
        }

        return new EscalationRequest(
                Integer.parseInt(match.group(1)),
                match.group(2),
                Long.parseLong(match.group(3)));
    }
}
