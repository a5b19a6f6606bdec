package com.pelvebex.template.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView que se amplía con dos dedos o con un doble toque y se desplaza con un dedo mientras
 * está ampliada. Sin ampliar deja que el ViewPager que la contiene pase de página, y un toque
 * simple llega a su OnClickListener.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float ESCALA_MAXIMA = 4f;
    private static final float ESCALA_DOBLE_TOQUE = 2.5f;

    private final Matrix matriz = new Matrix();
    private float escala = 1f;
    private ScaleGestureDetector detectorEscala;
    private GestureDetector detectorGestos;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                escalar(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        detectorGestos = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Alterna entre el tamaño ajustado y la ampliación del doble toque
                escalar((escala > 1f ? 1f : ESCALA_DOBLE_TOQUE) / escala, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanciaX, float distanciaY) {
                if (escala > 1f) {
                    matriz.postTranslate(-distanciaX, -distanciaY);
                    ajustar();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // El constructor de ImageView llama a este método antes de que existan los detectores
        if (detectorGestos != null) reiniciar();
    }

    @Override
    protected void onSizeChanged(int ancho, int alto, int anchoAnterior, int altoAnterior) {
        super.onSizeChanged(ancho, alto, anchoAnterior, altoAnterior);
        reiniciar();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evento) {
        detectorEscala.onTouchEvent(evento);
        detectorGestos.onTouchEvent(evento);
        // Solo una imagen ampliada (o un gesto con dos dedos) le quita el gesto al ViewPager
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(escala > 1f || evento.getPointerCount() > 1);
        }
        return true;
    }

    /**
     * Vuelve a la imagen entera, centrada y sin ampliar.
     */
    private void reiniciar() {
        escala = 1f;
        matriz.reset();
        Drawable imagen = getDrawable();
        int ancho = getWidth() - getPaddingLeft() - getPaddingRight();
        int alto = getHeight() - getPaddingTop() - getPaddingBottom();
        if (imagen != null && imagen.getIntrinsicWidth() > 0 && imagen.getIntrinsicHeight() > 0 && ancho > 0 && alto > 0) {
            float ajuste = Math.min((float) ancho / imagen.getIntrinsicWidth(), (float) alto / imagen.getIntrinsicHeight());
            matriz.setScale(ajuste, ajuste);
            matriz.postTranslate((ancho - imagen.getIntrinsicWidth() * ajuste) / 2, (alto - imagen.getIntrinsicHeight() * ajuste) / 2);
        }
        setImageMatrix(matriz);
    }

    private void escalar(float factor, float focoX, float focoY) {
        float nuevaEscala = Math.max(1f, Math.min(ESCALA_MAXIMA, escala * factor));
        factor = nuevaEscala / escala;
        escala = nuevaEscala;
        matriz.postScale(factor, factor, focoX, focoY);
        ajustar();
    }

    /**
     * Mantiene la imagen dentro de la vista: centrada en el eje en que cabe y sin dejar bordes
     * vacíos en el que no.
     */
    private void ajustar() {
        Drawable imagen = getDrawable();
        if (imagen == null) return;
        RectF rect = new RectF(0, 0, imagen.getIntrinsicWidth(), imagen.getIntrinsicHeight());
        matriz.mapRect(rect);
        int ancho = getWidth() - getPaddingLeft() - getPaddingRight();
        int alto = getHeight() - getPaddingTop() - getPaddingBottom();
        matriz.postTranslate(desplazamiento(rect.left, rect.right, ancho), desplazamiento(rect.top, rect.bottom, alto));
        setImageMatrix(matriz);
    }

    private static float desplazamiento(float inicio, float fin, int tamano) {
        if (fin - inicio <= tamano) return (tamano - fin - inicio) / 2;
        if (inicio > 0) return -inicio;
        if (fin < tamano) return tamano - fin;
        return 0;
    }
}
