/*
 * Record of one doll: its type, which Board.collect uses to choose an effect, its number and its
 * icon. getNumberText pads the number with zeros to three digits, so 7 becomes "007" while 1234
 * stays as it is.
 */
import javax.microedition.lcdui.Image;

public class Doll {
    int type;
    int number;
    Image icon;

    public Doll(Image image) {
        number = 0;
        type = 0;
        icon = image;
    }

    public Doll(int type, Image image) {
        number = 0;
        this.type = type;
        icon = image;
    }

    public Doll(int num, int type, Image image) {
        number = num;
        this.type = type;
        icon = image;
    }

    public String getNumberText() {
        String ret = String.valueOf(number);
        while (ret.length() < 3) {
            ret = "0" + ret;
        }
        return ret;
    }
}
