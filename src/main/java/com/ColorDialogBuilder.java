/*
 * Collects the colour picker's options through chained setters, then build() assembles the dialog:
 * a palette, optional preset swatches and an optional hex field. Every source of a new colour goes
 * through select(), which keeps selectedColor, the palette's highlight and the hex text in
 * agreement and notifies the change listener. The positive button reports whatever selectedColor
 * holds when it is tapped. palette and colorEdit exist only after build(), and select() checks
 * them for null so it also works before build.
 */
package com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Builds the colour picker dialog: a palette of colour circles, plus an optional hex field and
 * preset swatches.
 */
public class ColorDialogBuilder {
    public final Context context;
    public CharSequence title;
    /**
     * The colour marked when the dialog opens; afterwards it is the current choice, updated by
     * select().
     */
    public int selectedColor = Color.WHITE;
    public ColorPickerTheme.Theme theme = ColorPickerTheme.Theme.FLOWER;
    /**
     * Number of palette columns, that is, the number of hues.
     */
    public int density = 10;
    public ColorChangeListener changeListener;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public ColorPickedListener pickedListener;
    public DialogInterface.OnClickListener negativeListener;
    public boolean showColorEdit;
    public boolean showPresets;
    /**
     * A value of 0 leaves the hex field's default text colour.
     */
    public int colorEditTextColorRes;
    /**
     * Null leaves the buttons' default text colour.
     */
    public Integer buttonColor;
    public PaletteView palette;
    public EditText colorEdit;
    /**
     * True while select() writes into the hex field, so that the field's own watcher ignores that
     * write.
     */
    public boolean updatingEdit;

    public ColorDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorDialogBuilder with(Context context) {
        return new ColorDialogBuilder(context);
    }

    public ColorDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public ColorDialogBuilder initialColor(int color) {
        this.selectedColor = color;
        return this;
    }

    public ColorDialogBuilder setTheme(ColorPickerTheme.Theme theme) {
        this.theme = theme;
        return this;
    }

    public ColorDialogBuilder density(int columns) {
        // Clamped to at least one column, because PaletteView divides by the column count;
        // density(0) gives 1.
        this.density = Math.max(1, columns);
        return this;
    }

    public ColorDialogBuilder setOnColorChangeListener(ColorChangeListener listener) {
        this.changeListener = listener;
        return this;
    }

    public ColorDialogBuilder showColorEdit(boolean show) {
        this.showColorEdit = show;
        return this;
    }

    public ColorDialogBuilder setColorEditTextColor(int colorRes) {
        this.colorEditTextColorRes = colorRes;
        return this;
    }

    public ColorDialogBuilder setShowPresets(boolean show) {
        this.showPresets = show;
        return this;
    }

    public ColorDialogBuilder setButtonColor(int color) {
        this.buttonColor = color;
        return this;
    }

    public ColorDialogBuilder setPositiveButton(CharSequence text, ColorPickedListener listener) {
        this.positiveText = text;
        this.pickedListener = listener;
        return this;
    }

    public ColorDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        layout.setPadding(padding, padding, padding, 0);

        palette = new PaletteView(context, density, selectedColor);
        // Palette taps pass fromEdit as false, so the hex field is rewritten to show the tapped
        // colour.
        palette.listener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                select(color, false);
            }
        };
        layout.addView(palette);

        if (showPresets) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (final int color : new int[]{Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}) {
                // a grey edge, so that the white swatch shows on the white dialog
                GradientDrawable fill = new GradientDrawable();
                fill.setColor(color);
                fill.setStroke(dp(1), Color.GRAY);
                View swatch = new View(context);
                swatch.setBackground(fill);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(32), dp(32));
                params.setMargins(dp(4), dp(8), dp(4), 0);
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        select(color, false);
                    }
                });
                row.addView(swatch, params);
            }
            layout.addView(row);
        }

        if (showColorEdit) {
            colorEdit = new EditText(context);
            colorEdit.setSingleLine(true);
            // Shows the colour as eight hex digits with alpha; white gives "#FFFFFFFF".
            colorEdit.setText(hex(selectedColor));
            if (colorEditTextColorRes != 0) {
                colorEdit.setTextColor(context.getResources().getColor(colorEditTextColorRes));
            }
            colorEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable text) {
                    // Without this guard, select()'s setText would trigger this watcher, which
                    // would call select() again and notify the change listener a second time.
                    if (updatingEdit) {
                        return;
                    }
                    try {
                        // Color.parseColor throws IllegalArgumentException on incomplete input
                        // such as "#FF", so the last good colour stays while the user types.
                        // Passing true keeps select() from rewriting the text under the cursor.
                        select(Color.parseColor(text.toString().trim()), true);
                    } catch (RuntimeException notAColourYet) {
                    }
                }
            });
            layout.addView(colorEdit);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (pickedListener != null) {
                        // Passes the colour chosen at tap time, together with a one-element array
                        // holding the same colour.
                        pickedListener.onColorPicked(dialog, selectedColor, new Integer[]{selectedColor});
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }

        final AlertDialog dialog = builder.create();
        if (buttonColor != null) {
            // The dialog's buttons can only be recoloured once it is shown, so this is done in the
            // show listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface shownDialog) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonColor);
                }
            });
        }
        return dialog;
    }

    /**
     * The one path for changing the colour: it stores the colour, moves the palette's ring, syncs
     * the hex field unless the change came from that field, then notifies the listener.
     */
    public void select(int color, boolean fromEdit) {
        selectedColor = color;
        if (palette != null) {
            palette.selectedColor = color;
            palette.invalidate();
        }
        if (colorEdit != null && !fromEdit) {
            updatingEdit = true;
            colorEdit.setText(hex(color));
            updatingEdit = false;
        }
        if (changeListener != null) {
            changeListener.onColorChanged(color);
        }
    }

    public int dp(float value) {
        // Rounds to the nearest pixel: at density 2.625, dp(16) gives 42.0 + 0.5, which truncates
        // to 42.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String hex(int color) {
        // Formats all 32 bits, alpha included: Color.RED gives "#FFFF0000".
        return String.format("#%08X", color);
    }

    /**
     * Palette drawn as circles: hue across the columns, five shade rows, then a white-to-black grey row.
     */
    public static class PaletteView extends View {
        /**
         * Each pair is {saturation, value} for one row: full colour first, then two paler rows
         * with lower saturation, then two darker rows with lower value.
         */
        public static final float[][] SHADES = {{1f, 1f}, {0.6f, 1f}, {0.3f, 1f}, {1f, 0.7f}, {1f, 0.4f}};

        public final int columns;
        /**
         * The five shade rows plus one grey row.
         */
        public final int rows = SHADES.length + 1;
        public final int[] colors;
        public int selectedColor;
        public ColorChangeListener listener;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public PaletteView(Context context, int columns, int selectedColor) {
            super(context);
            this.columns = columns;
            this.selectedColor = selectedColor;
            colors = new int[rows * columns];
            for (int column = 0; column < columns; column++) {
                // Hues are spread evenly: with 10 columns, column 3 gets hue 108.
                float hue = 360f * column / columns;
                for (int row = 0; row < SHADES.length; row++) {
                    colors[row * columns + column] = Color.HSVToColor(new float[]{hue, SHADES[row][0], SHADES[row][1]});
                }
                // The grey runs from white at the left to black at the right. With 10 columns,
                // column 0 gives 255 and column 9 gives 0; a single column is white, which avoids
                // dividing by zero.
                int grey = columns == 1 ? 255 : Math.round(255f * (columns - 1 - column) / (columns - 1));
                colors[SHADES.length * columns + column] = Color.rgb(grey, grey, grey);
            }
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // With no width constraint the view asks for 300 dp. Height is width times rows over
            // columns, so cells are square: a width of 1000 with 6 rows and 10 columns gives 600.
            int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                    ? (int) (300 * getResources().getDisplayMetrics().density)
                    : MeasureSpec.getSize(widthSpec);
            setMeasuredDimension(width, width * rows / columns);
        }

        public float cell() {
            return getWidth() / (float) columns;
        }

        /** Colour of the circle at (x, y) in view coordinates, or 0 if there is none. */
        public int colorAt(float x, float y) {
            float cell = cell();
            // Returning 0 as "no colour" is unambiguous, because every palette colour is opaque
            // and so never 0.
            if (cell <= 0 || x < 0 || y < 0) {
                return 0;
            }
            int column = (int) (x / cell);
            int row = (int) (y / cell);
            if (column >= columns || row >= rows) {
                return 0;
            }
            float dx = x - (column + 0.5f) * cell;
            float dy = y - (row + 0.5f) * cell;
            // Only points inside the circle of radius 0.4 cell count; a tap in a cell's corner
            // gives 0.
            return dx * dx + dy * dy <= (0.4f * cell) * (0.4f * cell) ? colors[row * columns + column] : 0;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Handling DOWN and returning true keeps MOVE and UP events coming, so dragging across
            // the palette keeps selecting colours; any other action, such as CANCEL, goes to the
            // default handling.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(event);
            }
            int color = colorAt(event.getX(), event.getY());
            // A touch that misses every circle leaves the current selection unchanged.
            if (color != 0) {
                selectedColor = color;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = cell();
            boolean ringed = false;
            for (int i = 0; i < colors.length; i++) {
                float cx = (i % columns + 0.5f) * cell;
                float cy = (i / columns + 0.5f) * cell;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colors[i]);
                canvas.drawCircle(cx, cy, 0.4f * cell, paint);
                // a thin grey edge, so that the white circle shows on the white dialog
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(0.02f * cell);
                paint.setColor(Color.GRAY);
                canvas.drawCircle(cx, cy, 0.4f * cell, paint);
                // Only the first circle matching the selected colour gets the dark ring, drawn at
                // 0.47 cell, just outside the 0.4 circle.
                if (!ringed && colors[i] == selectedColor) {
                    ringed = true;
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(0.06f * cell);
                    paint.setColor(Color.DKGRAY);
                    canvas.drawCircle(cx, cy, 0.47f * cell, paint);
                }
            }
        }
    }
}
