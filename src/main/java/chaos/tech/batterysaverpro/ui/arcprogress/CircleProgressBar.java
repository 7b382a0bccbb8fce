/*
 * A View that can be placed from layout XML; it draws nothing itself.
 */
package chaos.tech.batterysaverpro.ui.arcprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
