/*
 * Holds one step of route guidance as an immutable value, with field-by-field equality, a matching
 * hash and a readable dump of every field.
 */
package app.charge;

import app.format.TextFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class Maneuver {
    public final int type;
    public final String text;
    public final String alert;
    public final String pre;
    public final String post;
    public final String street;
    public final double lengthKm;
    public final int seconds;
    public final int index;

    public Maneuver(int type, String text, String alert, String pre, String post, String street, double lengthKm, int seconds, int index) {
        this.type = type;
        this.text = text;
        this.alert = alert;
        this.pre = pre;
        this.post = post;
        this.street = street;
        this.lengthKm = lengthKm;
        this.seconds = seconds;
        this.index = index;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Maneuver)) {
                return false;
            }
            Maneuver maneuver = (Maneuver) obj;
            // The string fields may be null, and Intrinsics.areEqual compares them null-safely.
            // lengthKm uses Double.compare, so two NaN lengths count as equal while 0.0 and -0.0
            // do not.
            if (this.type != maneuver.type || !Intrinsics.areEqual(this.text, maneuver.text) || !Intrinsics.areEqual(this.alert, maneuver.alert) || !Intrinsics.areEqual(this.pre, maneuver.pre) || !Intrinsics.areEqual(this.post, maneuver.post) || !Intrinsics.areEqual(this.street, maneuver.street) || Double.compare(this.lengthKm, maneuver.lengthKm) != 0 || this.seconds != maneuver.seconds || this.index != maneuver.index) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields into the hash in the same order that equals compares them, passing 31
        // as the factor to each TextFormatter helper and adding the index hash last. Any change to
        // the field list must be made in equals, hashCode and toString alike.
        return Integer.hashCode(this.index) + TextFormatter.hashInt(this.seconds, TextFormatter.hashDouble(this.lengthKm, TextFormatter.hashString(TextFormatter.hashString(TextFormatter.hashString(TextFormatter.hashString(TextFormatter.hashString(Integer.hashCode(this.type) * 31, 31, this.text), 31, this.alert), 31, this.pre), 31, this.post), 31, this.street), 31), 31);
    }

    @Override
    public final String toString() {
        return "Maneuver(type=" + this.type + ", text=" + this.text + ", alert=" + this.alert + ", pre=" + this.pre + ", post=" + this.post + ", street=" + this.street + ", lengthKm=" + this.lengthKm + ", seconds=" + this.seconds + ", index=" + this.index + ")";
    }
}
