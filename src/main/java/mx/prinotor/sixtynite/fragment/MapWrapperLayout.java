/*
 * FrameLayout wrapper that watches touches for pinch and double-tap gestures and reports them to
 * listeners. dispatchTouchEvent feeds the ScaleGestureDetector first; during a pinch it calls
 * onTouchEvent, which passes a damped mScaleFactor to the scale listener, otherwise it hands the
 * event to the drag listener and normal dispatch. onInterceptTouchEvent feeds the GestureDetector,
 * whose double-tap callback goes to the double-tap listener.
 */
package mx.prinotor.sixtynite.fragment;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

public class MapWrapperLayout extends FrameLayout {
  private OnDragListener mOnDragListener;
  private OnScaleListener onScaleListener;
  private OnDoubleTapListener onDoubleTapListener;
  private float mScaleFactor = 1.f;
  private GestureDetectorCompat mGestureDetector;
  private ScaleGestureDetector mScaleDetector;
  
  
  private final GestureDetector.SimpleOnGestureListener mGestureListener
      = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDoubleTap(MotionEvent event) {
      // setOnDoubleTapListener must be called before a double tap arrives, since the listener is
      // used without a null check.
      onDoubleTapListener.onDoubleTap();
      return true;
    }
  };
  
  public MapWrapperLayout(Context context) {
    super(context);
    mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
    mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    // onScaleListener must be set before a pinch reaches here; it receives only the latest
    // per-event factor.
    onScaleListener.onScale(mScaleFactor);
    return true;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    mScaleDetector.onTouchEvent(ev);
    if (mScaleDetector.isInProgress()) {
      // During a pinch the event is consumed here and never reaches children or the drag listener.
      return onTouchEvent(ev);
    }
    if (mOnDragListener != null) {
      mOnDragListener.onDrag(ev);
    }
    return super.dispatchTouchEvent(ev);
  }
  
  /**
   * Receives every touch event that is not part of a scale gesture.
   *
   * @param listener The Callback to set
   */
  public void setOnDragListener(OnDragListener listener) {
    mOnDragListener = listener;
  }
  
  public void setOnScaleListener(final OnScaleListener listener) {
    onScaleListener = listener;
  }
  
  public void setOnDoubleTapListener(final OnDoubleTapListener listener){
    onDoubleTapListener = listener;
  }
  
  public interface OnDragListener {
    public void onDrag(MotionEvent ev);
  }
  
  public interface OnScaleListener {
    void onScale(float scale);
  }
  
  public interface OnDoubleTapListener {
    void onDoubleTap();
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Double taps are detected only from events seen outside a pinch.
    if (mScaleDetector.onTouchEvent(ev) && mScaleDetector.isInProgress()){
      // Do not intercept touch under these conditions
    }else {
      mGestureDetector.onTouchEvent(ev);
    }
    
    return super.onInterceptTouchEvent(ev);
  }
  
  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      if (detector.getScaleFactor()>1) {
        // Damps the raw factor tenfold around 1: a detector factor of 1.2 gives 1 + 0.02 = 1.02
        // and 0.8 gives 1 - 0.02 = 0.98; mScaleFactor is per event, not cumulative.
        float percentScaled = (detector.getScaleFactor()-1) / 10;
        mScaleFactor = 1 + percentScaled;
      }
      else {
        float percentScaled = (1-detector.getScaleFactor()) / 10;
        mScaleFactor = 1 - percentScaled;
      }
      invalidate();
      return true;
    }
  }
}
