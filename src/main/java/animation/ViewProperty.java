/*
 * Gets (y) and sets (J) one View transform property, picked by propertyId: 0 alpha, 1 scaleX, 2
 * scaleY, 3 rotation, 4 rotationX, otherwise rotationY. The target object must be a View.
 */
package animation;

import android.view.View;

public final class ViewProperty extends A.a_2 {
    /**
     * Fixed at construction, so one instance always addresses the same property.
     */
    public final int propertyId;

    public ViewProperty(int i) {
        this.propertyId = i;
    }

    @Override
    public final float y(Object obj) {
        switch (this.propertyId) {
            case 0:
                return ((View) obj).getAlpha();
            case 1:
                return ((View) obj).getScaleX();
            case 2:
                return ((View) obj).getScaleY();
            case 3:
                return ((View) obj).getRotation();
            case 4:
                return ((View) obj).getRotationX();
            // Any id outside 0 to 4, negatives included, reads rotationY rather than failing; J
            // does the same, so reading and writing stay on one property.
            default:
                return ((View) obj).getRotationY();
        }
    }

    @Override
    public final void J(Object obj, float f) {
        switch (this.propertyId) {
            case 0:
                ((View) obj).setAlpha(f);
                break;
            case 1:
                ((View) obj).setScaleX(f);
                break;
            case 2:
                ((View) obj).setScaleY(f);
                break;
            case 3:
                ((View) obj).setRotation(f);
                break;
            case 4:
                ((View) obj).setRotationX(f);
                break;
            default:
                ((View) obj).setRotationY(f);
                break;
        }
    }
}
