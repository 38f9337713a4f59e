package linx.lib.util.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * Shape filled with one colour and outlined with another, e.g. the rounded status tags of the
 * agenda. The border is drawn inside the bounds, with the given width in pixels.
 */
public class CustomShapeDrawable extends ShapeDrawable {

    private final Paint fillPaint;
    private final Paint strokePaint;

    public CustomShapeDrawable(Shape shape, int corPreenchimento, int corBorda, int larguraBorda) {
        super(shape);
        fillPaint = new Paint(getPaint());
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(corPreenchimento);

        strokePaint = new Paint(fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(larguraBorda);
        strokePaint.setColor(corBorda);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        shape.draw(canvas, fillPaint);
        // The stroke is centred on the outline, so half of it would fall outside; the shape is
        // shrunk by half the border width to keep the whole border visible.
        float meiaBorda = strokePaint.getStrokeWidth() / 2f;
        canvas.save();
        canvas.translate(meiaBorda, meiaBorda);
        float largura = shape.getWidth();
        float altura = shape.getHeight();
        shape.resize(largura - 2 * meiaBorda, altura - 2 * meiaBorda);
        shape.draw(canvas, strokePaint);
        shape.resize(largura, altura);
        canvas.restore();
    }
}
