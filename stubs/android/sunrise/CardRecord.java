/*
 * Stand-in for the ID-card record of the SR readers' SDK. The record is this stand-in's own
 * design, shared by the Bluetooth reader (sunrise.bluetooth) and the NFC card read through IsoDep
 * (sunrise.nfc). The real SDK sends what the card holds to a decoding server; this stand-in
 * decodes the record itself.
 *
 * Request (app to reader or card): 0xA5, command (0x01 the reader's own info, 0x02 the card).
 * Reply: 0xA5, command, status, body length (2 bytes, big-endian), body, check (the XOR of every
 * byte from the command to the end of the body).
 * Status 0: the body is a list of fields, each a 2-byte big-endian length and that many bytes,
 * text in UTF-8.
 *   info: device id, software version.
 *   card: name, sex, ethnicity, birth (yyyyMMdd), address, id number, issuing authority,
 *         valid from (yyyyMMdd), valid to (yyyyMMdd or 长期), photo (the bytes of a JPEG or PNG).
 * Status 1: no card on the reader. Status 2: the card could not be read. Their body is empty.
 */
package sunrise;

import com.sunrise.icardreader.model.IdentityCardZ;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardRecord {

    public static final int INFO = 0x01;
    public static final int CARD = 0x02;
    private static final int HEAD = 0xA5;

    /** A failed read: the negative message code and the text the screen shows. */
    public static class Failure extends Exception {
        public final int what;

        public Failure(int what, String text) {
            super(text);
            this.what = what;
        }
    }

    public static byte[] request(int command) {
        return new byte[]{(byte) HEAD, (byte) command};
    }

    /** The length of the whole reply at the start of the first count bytes, or 0 while incomplete. */
    public static int replyLength(byte[] bytes, int count) throws Failure {
        if (count > 0 && (bytes[0] & 0xff) != HEAD) {
            throw new Failure(-3, "读卡失败：数据格式错误");
        }
        if (count < 5) {
            return 0;
        }
        int total = 6 + ((bytes[3] & 0xff) << 8 | (bytes[4] & 0xff));
        return count < total ? 0 : total;
    }

    /** The fields of a whole reply to the command. */
    public static List<byte[]> fields(byte[] reply, int command) throws Failure {
        if (replyLength(reply, reply.length) != reply.length) {
            throw new Failure(-3, "读卡失败：数据格式错误");
        }
        int check = 0;
        for (int i = 1; i < reply.length - 1; i++) {
            check ^= reply[i];
        }
        if ((reply[1] & 0xff) != command || (byte) check != reply[reply.length - 1]) {
            throw new Failure(-3, "读卡失败：数据校验错误");
        }
        if (reply[2] == 1) {
            throw new Failure(-1, "读卡失败：未放身份证");
        } else if (reply[2] != 0) {
            throw new Failure(-1, "读卡失败：身份证读取错误");
        }
        List<byte[]> fields = new ArrayList<>();
        int at = 5;
        while (at < reply.length - 1) {
            int end = at + 2 + ((reply[at] & 0xff) << 8 | (reply[at + 1] & 0xff));
            if (end > reply.length - 1) {
                throw new Failure(-3, "读卡失败：数据格式错误");
            }
            fields.add(Arrays.copyOfRange(reply, at + 2, end));
            at = end;
        }
        return fields;
    }

    public static IdentityCardZ card(List<byte[]> fields) throws Failure {
        if (fields.size() != 10) {
            throw new Failure(-3, "读卡失败：数据格式错误");
        }
        IdentityCardZ card = new IdentityCardZ();
        card.name = text(fields.get(0));
        card.sex = text(fields.get(1));
        card.ethnicity = text(fields.get(2));
        card.birth = text(fields.get(3));
        card.address = text(fields.get(4));
        card.cardNo = text(fields.get(5));
        card.authority = text(fields.get(6));
        card.periodEnd = text(fields.get(8));
        card.period = text(fields.get(7)) + "-" + card.periodEnd;
        card.avatar = fields.get(9);
        return card;
    }

    public static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
