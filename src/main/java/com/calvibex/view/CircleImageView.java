package com.calvibex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvibex.light.R;

/**
 * Round avatar: the image is scaled to cover the largest circle that fits the view, cropped to
 * it, and ringed with an optional border. civ_border_overlay draws the border over the image
 * instead of around it; civ_fill_color fills the circle behind the image.
 */
public class CircleImageView extends ImageView {
	private int m_borderWidth = 0;
	private int m_borderColor = Color.BLACK;
	private boolean m_borderOverlay = false;
	private int m_fillColor = Color.TRANSPARENT;

	private Bitmap m_bitmap = null;
	private Paint m_bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF m_borderRect = new RectF();
	private RectF m_drawableRect = new RectF();
	private float m_borderRadius = 0;
	private float m_drawableRadius = 0;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// Pixels; 0 means no border is drawn.
		m_borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		m_borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
		m_borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		m_fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
		a.recycle();
		// An image given in the layout (android:src) was set before the fields above existed.
		initBitmap();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		initBitmap();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		initBitmap();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so ImageView's scaleType has no effect and all painting
		// happens here. A fully transparent fill is skipped.
		if (m_fillColor != Color.TRANSPARENT) {
			canvas.drawCircle(m_drawableRect.centerX(), m_drawableRect.centerY(), m_drawableRadius, m_fillPaint);
		}
		// A null bitmap (an undecodable file) leaves the circle without an image.
		if (m_bitmap != null) {
			canvas.drawCircle(m_drawableRect.centerX(), m_drawableRect.centerY(), m_drawableRadius, m_bitmapPaint);
		}
		if (m_borderWidth > 0) {
			// The stroke is centred on the radius: size 100 with border 4 gives radius 48,
			// painting 46 to 50, flush with the square's edge.
			canvas.drawCircle(m_borderRect.centerX(), m_borderRect.centerY(), m_borderRadius, m_borderPaint);
		}
	}

	/**
	 * Takes the bitmap out of the current drawable; a drawable that is no bitmap, e.g. a colour,
	 * is painted into one of its own size (2x2 when it has none).
	 */
	private void initBitmap() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			m_bitmap = null;
		} else if (drawable instanceof BitmapDrawable) {
			m_bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// A drawable with no size, such as a ColorDrawable (-1), becomes a 2x2 bitmap; the
			// CLAMP shader then spreads its edge pixels over the whole circle.
			int w = Math.max(drawable.getIntrinsicWidth(), 2);
			int h = Math.max(drawable.getIntrinsicHeight(), 2);
			m_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(m_bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		setup();
	}

	private void setup() {
		// The largest square inside the padding. Before layout this is 0 or less; the shader is
		// then skipped until onSizeChanged calls setup() again.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// Centres the square on the longer side: a 200x100 view with no padding gives size 100,
		// left 50, top 0.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		m_borderRect.set(left, top, left + size, top + size);
		m_borderRadius = (size - m_borderWidth) / 2;
		m_drawableRect.set(m_borderRect);
		if (!m_borderOverlay && m_borderWidth > 0) {
			// Without overlay the image stops at the stroke's inner edge: size 100, border 4 gives
			// radius 46.
			m_drawableRect.inset(m_borderWidth, m_borderWidth);
		}
		m_drawableRadius = m_drawableRect.width() / 2;

		m_borderPaint.setStyle(Paint.Style.STROKE);
		m_borderPaint.setStrokeWidth(m_borderWidth);
		m_borderPaint.setColor(m_borderColor);
		m_fillPaint.setStyle(Paint.Style.FILL);
		m_fillPaint.setColor(m_fillColor);

		if (m_bitmap != null && size > 0) {
			// Centre-crop: the shorter side of the bitmap spans the circle's diameter.
			BitmapShader shader = new BitmapShader(m_bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// The larger ratio, so the bitmap covers the circle: a 200x100 bitmap in a 92 circle
			// scales by 0.92 to 184 wide and moves 46 px left.
			float scale = Math.max(m_drawableRect.width() / m_bitmap.getWidth(),
					m_drawableRect.height() / m_bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(m_drawableRect.left + (m_drawableRect.width() - m_bitmap.getWidth() * scale) / 2,
					m_drawableRect.top + (m_drawableRect.height() - m_bitmap.getHeight() * scale) / 2);
			shader.setLocalMatrix(matrix);
			m_bitmapPaint.setShader(shader);
		}
		invalidate();
	}
}
