/*
 * A View for layouts, with only the inflating constructor and no drawing.
 */
package chaos.tech.batterysaverpro.ui.arcprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleSegmentBar extends View {

    public CircleSegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
