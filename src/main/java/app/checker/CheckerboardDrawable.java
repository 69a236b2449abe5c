/*
 * Paints a repeating two-color checkerboard. The private constructor copies the tile size and
 * colors from a Builder. buildTile then renders one period of the pattern into a bitmap and
 * installs it as a repeating BitmapShader on the shared paint. draw, setAlpha and setColorFilter
 * all act on that one paint, and createDefault builds an instance from the Builder's defaults.
 */
package app.checker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CheckerboardDrawable extends Drawable
{
    public static final class Builder
    {
        private int tileSize;
        private int color1;
        private int color2;

        public Builder()
        {
            // Side of one square in pixels; the pattern's period is twice this, so the default
            // bitmap is 80 by 80.
            tileSize = 40;
            color1 = 0xFFC2C2C2;
            color2 = 0xFFF3F3F3;
        }
    }

    private Paint paint;
    private int tileSize;
    private int color1, color2;

    private CheckerboardDrawable(Builder builder)
    {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tileSize = builder.tileSize;
        this.color1 = builder.color1;
        this.color2 = builder.color2;
        buildTile();
    }

    // Draws a 2x2 tile of alternating squares and repeats it as the paint's shader.
    private void buildTile()
    {
        // The bitmap holds exactly one period, two squares per side, so REPEAT tiling reproduces
        // the board without seams.
        final Bitmap tile = Bitmap.createBitmap(tileSize * 2, tileSize * 2, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(tile);
        Rect rect = new Rect(0, 0, tileSize, tileSize);

        // With tileSize 40, color1 fills (0,0)-(40,40) and, after the offset, (40,40)-(80,80).
        // color2 fills (0,40)-(40,80) and then (40,0)-(80,40), so the two colors take opposite
        // diagonals.
        paint.setColor(color1);
        canvas.drawRect(rect, paint);
        rect.offset(tileSize, tileSize);
        canvas.drawRect(rect, paint);

        paint.setColor(color2);
        rect.offset(-tileSize, 0);
        canvas.drawRect(rect, paint);
        rect.offset(tileSize, -tileSize);
        canvas.drawRect(rect, paint);

        this.paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public static CheckerboardDrawable createDefault()
    {
        return new CheckerboardDrawable(new Builder());
    }

    @Override
    public void draw(Canvas canvas)
    {
        // drawPaint fills the whole clip rather than getBounds, and the shader has no local
        // matrix, so squares line up with the canvas origin, not the drawable's bounds.
        canvas.drawPaint(paint);
    }

    @Override
    public void setAlpha(int alpha)
    {
        // Paint alpha scales the shader's output, so this fades the entire pattern.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.OPAQUE;
    }
}
