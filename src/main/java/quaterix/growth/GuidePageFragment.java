/*
 * Shows a guide page with a cancel button that pops the page off the back stack and a
 * create-from-pictures button that starts a chain of animations. A click first fades that button's
 * text, and each animation method here hands its end step to a listener class. Those methods copy
 * the button into the parent layout, fly a button along a curve to the activity's create button,
 * and open the create drawer. openCreateDrawer finally, after 400 ms, removes this page and clicks
 * the activity's own create-from-pictures button.
 */
package quaterix.growth;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import quaterix.growth.succulent.R;
import quaterix.growth.widget.ViewDrawer;

public class GuidePageFragment extends Fragment {
    private ImageButton cancelButton;
    /**
     * Package-private so the animation listeners can reach it. It is set in onCreateView, so the
     * animation methods need the view created first.
     */
    Button createFromPicturesButton;

    /**
     * Fades the button text to transparent over 250 ms, e.g. 0xFF336699 becomes 0x00336699.
     * FadeAnimatorListener runs when the fade ends.
     */
    final void fadeTextColor() {
        int startColor = this.createFromPicturesButton.getCurrentTextColor();
        // same color with the alpha channel cleared
        ValueAnimator textColorAnim = ValueAnimator.ofArgb(new int[]{startColor, -1 & (startColor << 8 >>> 8)});
        textColorAnim.setDuration(250);
        textColorAnim.addUpdateListener(new FadeColorUpdateListener(this));
        textColorAnim.addListener(new FadeAnimatorListener(this));
        textColorAnim.start();
    }

    /**
     * Moves the given button over 700 ms, speeding up, along a quadratic curve from its centre to
     * the centre of the activity's create button. It then fades the button out over a further 200
     * ms.
     */
    final void flyToCreateButton(Button from) {
        Rect fromRect = new Rect();
        from.getGlobalVisibleRect(fromRect);
        View to = getActivity().findViewById(R.id.create_btn);
        Rect toRect = new Rect();
        to.getGlobalVisibleRect(toRect);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The curve's control point lies 80 dp right of and below the start, converted to pixels
        // by screen density, e.g. 240 px at density 3.
        float controlOffset = 80.0f * metrics.density;
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        // The path is in offsets from the button's current centre, e.g. from centre 100,900 to a
        // target centre of 500,200 the end point is 400,-700.
        path.quadTo(controlOffset, controlOffset, toRect.centerX() - fromRect.centerX(), toRect.centerY() - fromRect.centerY());
        PathMeasure pathMeasure = new PathMeasure(path, false);
        ValueAnimator pathAnim = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        pathAnim.setDuration(700);
        pathAnim.setInterpolator(new AccelerateInterpolator());
        pathAnim.addUpdateListener(new PathUpdateListener(this, pathMeasure, from));
        pathAnim.start();
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
        fadeAnim.setDuration(200);
        fadeAnim.addUpdateListener(new ButtonFadeUpdateListener(this, from));
        fadeAnim.addListener(new ButtonFadeEndListener(this, from));
        // The 700 ms start delay equals the flight time, so the fade begins as the flight ends.
        fadeAnim.setStartDelay(700);
        fadeAnim.start();
    }

    /**
     * Places a copy of the button in the parent layout at the same screen spot, hides the original
     * (INVISIBLE, so it keeps its space) and animates the copy for 300 ms.
     */
    final void animateButtonToParent() {
        Rect textRect = new Rect();
        this.createFromPicturesButton.getGlobalVisibleRect(textRect);
        // The copy goes into the page view's parent, and its margins are measured against that
        // parent's visible rect.
        ViewGroup rootLayout = (ViewGroup) getView().getParent();
        Rect rootRect = new Rect();
        rootLayout.getGlobalVisibleRect(rootRect);
        FrameLayout.LayoutParams animBtnLayoutParams = new FrameLayout.LayoutParams(this.createFromPicturesButton.getWidth(), this.createFromPicturesButton.getHeight());
        // The copy has the original's size, and its margins put its corner at the original's
        // screen spot, e.g. button at 40,600 and parent at 0,80 give margins 40 and 520.
        animBtnLayoutParams.leftMargin = textRect.left - rootRect.left;
        animBtnLayoutParams.topMargin = textRect.top - rootRect.top;
        // The copy shares the original's left compound drawable (index 0), left padding and
        // background, but gets no text.
        Drawable leftDrawable = this.createFromPicturesButton.getCompoundDrawables()[0];
        Rect leftDrawableBounds = leftDrawable.getBounds();
        Button animBtn = new Button(getActivity());
        animBtn.setPadding(this.createFromPicturesButton.getPaddingLeft(), 0, 0, 0);
        animBtn.setCompoundDrawables(leftDrawable, null, null, null);
        animBtn.setBackground(this.createFromPicturesButton.getBackground());
        this.createFromPicturesButton.setVisibility(View.INVISIBLE);
        rootLayout.addView(animBtn, animBtnLayoutParams);
        ValueAnimator anim = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new MoveDrawableUpdateListener(this, animBtn, leftDrawableBounds, leftDrawable));
        anim.addListener(new MoveEndListener(this, animBtn));
        anim.start();
    }

    /**
     * Opens the activity's create drawer. The activity's create-from-pictures view is looked up
     * through the activity and cast to ImageButton, and DelayedClickRunnable clicks it 400 ms
     * later.
     */
    final void openCreateDrawer() {
        ((ViewDrawer) getActivity().findViewById(R.id.create_view_drawer)).open();
        ImageButton createFromPicturesButton = (ImageButton) getActivity().findViewById(R.id.create_from_pictures_btn);
        createFromPicturesButton.postDelayed(new DelayedClickRunnable(this, createFromPicturesButton), 400);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container.
        View rootView = inflater.inflate(R.layout.fragment_guide_page, container, false);
        this.cancelButton = (ImageButton) rootView.findViewById(R.id.cancel_button);
        // Cancel pops this page, while the create-from-pictures click starts the text fade, the
        // first animation step.
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
        this.createFromPicturesButton = (Button) rootView.findViewById(R.id.create_from_pictures_btn);
        this.createFromPicturesButton.setOnClickListener(new FadeTextClickListener(this));
        return rootView;
    }
}
