/*
 * A label that shows a PillState. A null state, or one with no text id, hides it. Otherwise it
 * sets the text, start icon, background and text colour from resource ids, and a zero background
 * or colour id restores what the layout gave at construction. PillState is a chained builder of
 * four resource ids, and newInstanceWithSessionCapacity maps a capacity status code to one.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnenix.bearing.R;

/** A small status label; hidden when its state has no text. Unset parts keep the layout's look. */
public class PillView extends TextView {
    private final Drawable defaultBackground;
    private final ColorStateList defaultTextColors;

    public PillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, at construction, so later states without their own background or colour
        // can return to the layout's look.
        defaultBackground = getBackground();
        defaultTextColors = getTextColors();
    }

    public void setPillState(PillState state) {
        // A default PillState, as returned for an unknown capacity status, has text id 0 and so
        // hides the pill.
        if (state == null || state.textId == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setText(state.textId);
        // Icon id 0 sets no start drawable, so a state without an icon clears one left by an
        // earlier state.
        setCompoundDrawablesWithIntrinsicBounds(state.iconId, 0, 0, 0);
        if (state.backgroundId != 0) {
            setBackgroundResource(state.backgroundId);
        } else {
            setBackground(defaultBackground);
        }
        if (state.textColorId != 0) {
            // The colour id resolves to a single colour, replacing any colour state list the
            // layout set.
            setTextColor(ContextCompat.getColor(getContext(), state.textColorId));
        } else {
            setTextColor(defaultTextColors);
        }
    }

    public static class PillState {
        int textId, iconId, backgroundId, textColorId;

        public PillState textId(int id) { textId = id; return this; }
        public PillState iconId(int id) { iconId = id; return this; }
        public PillState backgroundId(int id) { backgroundId = id; return this; }
        public PillState textColorId(int id) { textColorId = id; return this; }

        /** 1 full, 2 reservation pending, 3 open seats, 4 reserved, 5 managed externally; else empty. */
        public static PillState newInstanceWithSessionCapacity(int capacityStatus) {
            PillState state = new PillState();
            switch (capacityStatus) {
                // Example: status 2 sets the pending text and background, and leaves icon 0 and
                // colour 0, so the layout's text colours come back.
                case 1: return state.textId(R.string.session_capacity_full).textColorId(R.color.pill_alert_text_color);
                case 2: return state.textId(R.string.session_capacity_reservation_pending).backgroundId(R.drawable.bkg_pending_pill);
                case 3: return state.textId(R.string.session_capacity_available);
                case 4: return state.textId(R.string.session_capacity_reserved).iconId(R.drawable.icon_accepted);
                case 5: return state.textId(R.string.session_capacity_managed_externally);
                default: return state;
            }
        }
    }
}
