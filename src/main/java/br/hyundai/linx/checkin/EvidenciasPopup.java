/*
 * Builds a horizontal quick-action popup with one tile per evidence photo, plus an optional
 * 'Adicionar item' tile, titled with the local text. Each constructor inflates the quickaction
 * layout through setRootViewId. Callers then add items with addActionItem and open the window with
 * show(anchor). Items and tiles grow together, so the position each tile captures indexes
 * mActionItemList and is reported with its action id to the click listener. A non-sticky tap sets
 * mDidAction and posts a dismiss, and onDismiss uses that flag to tell a tap-driven close from any
 * other close.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.quickAction.JanelaPopup;
import linx.lib.util.quickAction.MenuAtalhoItem;

/**
 * Relies on the inherited mRootView, mWindow and mWindowManager fields and the inherited preShow
 * method, and listens for its own window's dismissal as a PopupWindow.OnDismissListener.
 */
public class EvidenciasPopup extends JanelaPopup implements PopupWindow.OnDismissListener {

    /**
     * Overshooting entry animation that show plays on mTrack when mAnimateTrack is true; each
     * constructor gives it a custom interpolator.
     */
    private Animation mTrackAnim;

    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;

    private List<MenuAtalhoItem> mActionItemList = new ArrayList<MenuAtalhoItem>();

    /**
     * Set when a non-sticky tile is tapped and cleared by each show, so onDismiss skips
     * mDismissListener for closes caused by a tap.
     */
    private boolean mDidAction;

    /**
     * Position the next added tile will report; it grows with mActionItemList, so the two stay
     * aligned as long as items are added only through addActionItem.
     */
    private int mChildPos;
    private int mAnimStyle;
    /**
     * Container inside the root layout that receives every tile and is the target of the track
     * animation.
     */
    private ViewGroup mTrack;
    private String local;
    private Activity activity;
    private android.view.LayoutInflater inflater;
    /**
     * The first two constructors cast the Activity to this type, so there the Activity must
     * implement ChecklistFragment.EvidenciasListener; the four-argument constructor leaves it
     * null.
     */
    private ChecklistFragment.EvidenciasListener evidenciasListener;
    private View referenceView;
    /**
     * Set only by the four-argument constructor.
     */
    private List<CampoChave> listaObservacoes;
    private boolean mAnimateTrack;
    /**
     * Replaced with a new loader for each tile whose photo path is non-empty.
     */
    private ImageLoader imageLoader;

    /**
     * Constants for popup window animation styles
     */
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_AUTO = 4;

    /**
     * Size bounds passed to every shrink or load call that fills a tile's thumbnail.
     */
    private static final int PIC_HEIGHT = 125;
    private static final int PIC_WIDTH = 222;

    /**
     * Fixed x offset in pixels that show uses whenever a referenceView was supplied.
     */
    private static final int POPUP_WIDTH = 300;


    /**
     * local and inflater are assigned before setRootViewId, because that method inflates with
     * inflater and writes local into tvLocalAction.
     */
    public EvidenciasPopup(Activity activity, String local) {
        super(activity);
        this.activity = activity;
        this.local = local;
        inflater = (android.view.LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTrackAnim = AnimationUtils.loadAnimation(activity, R.anim.rail);
        this.evidenciasListener = (ChecklistFragment.EvidenciasListener) activity;

        mTrackAnim.setInterpolator(new Interpolator() {
            // Traced: t=0 gives 1.2-1.21=-0.01, the peak of 1.2 comes near t=0.71 where 1.55t
            // equals 1.1, and t=1 gives 1.2-0.2025=0.9975. The track therefore overshoots by about
            // a fifth and settles near its end position.
            public float getInterpolation(float t) {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2
                final float inner = (t * 1.55f) - 1.1f;

                return 1.2f - inner * inner;
            }
        });
        setRootViewId(R.layout.quickaction);

        mAnimStyle = ANIM_AUTO;
        mAnimateTrack = true;
        mChildPos = 0;
    }

    /**
     * Same setup as the two-argument constructor, but a non-null referenceView makes show place
     * the popup at the fixed POPUP_WIDTH x offset instead of centering it.
     */
    public EvidenciasPopup(Activity activity, String local, View referenceView) {
        super(activity);
        this.activity = activity;
        this.local = local;
        this.referenceView = referenceView;
        inflater = (android.view.LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.evidenciasListener = (ChecklistFragment.EvidenciasListener) activity;
        mTrackAnim = AnimationUtils.loadAnimation(activity, R.anim.rail);

        mTrackAnim.setInterpolator(new Interpolator() {
            public float getInterpolation(float t) {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2
                final float inner = (t * 1.55f) - 1.1f;

                return 1.2f - inner * inner;
            }
        });
        setRootViewId(R.layout.quickaction);

        mAnimStyle = ANIM_AUTO;
        mAnimateTrack = true;
        mChildPos = 0;

    }

    /**
     * Also keeps the observation list; unlike the other constructors it never reads the Activity
     * as an EvidenciasListener.
     */
    public EvidenciasPopup(Activity activity, String local, View referenceView, List<CampoChave> asList) {
        super(activity);
        this.activity = activity;
        this.local = local;
        this.referenceView = referenceView;
        this.listaObservacoes = asList;
        inflater = (android.view.LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTrackAnim = AnimationUtils.loadAnimation(activity, R.anim.rail);

        mTrackAnim.setInterpolator(new Interpolator() {
            public float getInterpolation(float t) {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2
                final float inner = (t * 1.55f) - 1.1f;

                return 1.2f - inner * inner;
            }
        });
        setRootViewId(R.layout.quickaction);

        mAnimStyle = ANIM_AUTO;
        mAnimateTrack = true;
        mChildPos = 0;
    }

    public String getLocal() {
        return local;
    }

    /**
     * Get action item at an index
     * 
     * @param index
     *            Index of item (position from callback)
     * 
     * @return Action Item at the position
     */
    public MenuAtalhoItem getActionItem(int index) {
        return mActionItemList.get(index);
    }

    /**
     * Set container view with layout id
     * 
     * @param id
     */
    public void setRootViewId(int id) {
        // Each call replaces the root view and track, while mActionItemList and mChildPos are not
        // reset, so tiles added before a later call stay in the old layout.
        mRootView = (ViewGroup) inflater.inflate(id, null);
        mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);

        TextView tvLocal = (TextView) mRootView.findViewById(R.id.tvLocalAction);
        tvLocal.setText(local);

        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(mRootView);
    }

    /**
     * Set animation track
     * 
     * @param mAnimateTrack
     *            flag to animate track
     */
    public void mAnimateTrack(boolean mAnimateTrack) {
        this.mAnimateTrack = mAnimateTrack;
    }

    /**
     * Set animation style
     * 
     * @param mAnimStyle
     *            animation style, default is set to ANIM_AUTO
     */
    public void setAnimStyle(int mAnimStyle) {
        this.mAnimStyle = mAnimStyle;
    }

    /**
     * Add action item
     * 
     * @param action
     *            {@link MenuAtalhoItem}
     */
    public void addActionItem(MenuAtalhoItem action) {
        // The item is stored before its tile is built and pos is read from mChildPos below, so the
        // list index and the reported position match.
        mActionItemList.add(action);

        View container;
        int actionId;

        // An action id of -1 marks the 'add item' tile; any other id requires getItem to hold an
        // EvidenciaDois, as the cast below demands.
        if (action.getActionId() == -1) {
            TextView newItem = new TextView(activity);
            newItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            newItem.setText("Adicionar item");
            Drawable img = activity.getResources().getDrawable(R.drawable.new_item);
            newItem.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            newItem.setTextAppearance(activity, android.R.style.TextAppearance_Large);
            LinearLayout l = new LinearLayout(activity);
            l.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Converts 205 dp to pixels: at density 2.0 the tile is 410 px wide, and at 1.5 it is
            // 307 px after truncation.
            float scale = activity.getResources().getDisplayMetrics().density;
            int dpAswidth = (int) (205 * scale);
            l.setLayoutParams(new ViewGroup.LayoutParams(dpAswidth, ViewGroup.LayoutParams.MATCH_PARENT));
            l.setBackgroundResource(android.R.drawable.btn_default);
            l.addView(newItem);
            container = l;
        } else {
            EvidenciaDois evidencia = (EvidenciaDois) action.getItem();
            container = inflater.inflate(R.layout.quickaction_element, null);
            ImageView ivFoto = (ImageView) container.findViewById(R.id.ivFoto);
            // A non-empty photo path is loaded from disk or through ImageLoader; an empty or null
            // path falls through to a demo drawable or the generic car picture.
            if (evidencia.getCaminhoFoto() != null && !evidencia.getCaminhoFoto().equals("")) {
                imageLoader = new ImageLoader(activity);
                // In demo mode, camera photos are read from the checkins/0 folder on external
                // storage; other demo photos and every non-demo photo go through the ImageLoader.
                if (PreferenceHelper.isViewDemo(activity.getApplicationContext())) {
                    if (evidencia.isCamera()) {
                        File imgFile = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/"
                                + evidencia.getCaminhoFoto());
                        // try-with-resources closes the stream after shrinking; a read failure is
                        // logged and reported through ErrorHandler, and the ImageView keeps no
                        // picture.
                        try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(imgFile))) {
                            Bitmap imageColorida = ImageUtilities.shrinkImage(stream,
                                    PIC_HEIGHT, PIC_WIDTH);
                            ivFoto.setImageBitmap(imageColorida);
                        } catch (IOException e) {
                            IOUtilities.logException(activity, e);
                            ErrorHandler.handle(activity.getFragmentManager(), e);
                        }
                    } else {
                        imageLoader.loadImageDrawable(evidencia.getCaminhoFoto(), PIC_HEIGHT, PIC_WIDTH, ivFoto, activity);
                    }
                } else {
                    imageLoader.loadImage(evidencia.getCaminhoFoto(), PIC_HEIGHT, PIC_WIDTH, ivFoto);
                }
            } else {
                // Demo evidence without a photo path names a drawable resource in caminhoFotoDemo,
                // which is looked up by name in this app's package.
                if (PreferenceHelper.isViewDemo(activity.getApplicationContext()) && evidencia.getCaminhoFotoDemo() != null) {
                    int idx = activity.getApplicationContext().getResources()
                            .getIdentifier(evidencia.getCaminhoFotoDemo(), "drawable", activity.getApplicationContext().getPackageName());

                    Bitmap bitmap;
                    BitmapDrawable drawable = (BitmapDrawable) activity.getApplicationContext().getResources().getDrawable(idx);
                    bitmap = drawable.getBitmap();

                    // The bitmap is re-encoded as JPEG at quality 100 into memory so that
                    // shrinkImage can read it as a stream, as in the file case.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    try {
                        Bitmap imageColorida = ImageUtilities.shrinkImage(bais, PIC_HEIGHT, PIC_WIDTH);
                        ivFoto.setImageBitmap(imageColorida);
                    } catch (IOException e) {
                        // A failure here is only logged, unlike the file case, which also reports
                        // through ErrorHandler.
                        IOUtilities.logException(activity, e);
                        e.printStackTrace();
                    }
                } else {
                    // Default picture when there is no photo path and, in demo mode, no demo
                    // drawable name.
                    ivFoto.setImageResource(R.drawable.imagem_carro_generico);
                }
            }
        }

        // Captures the position now, because mChildPos changes with each later add; the listener
        // receives this pos together with the action id.
        final int pos = mChildPos;
        actionId = action.getActionId();
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(EvidenciasPopup.this, pos, actionId);
                }

                // Sticky items leave the popup open. Otherwise mDidAction is set first so
                // onDismiss does not also call the dismiss listener, and the dismiss is posted so
                // the current click handling finishes before the window closes.
                if (!getActionItem(pos).isSticky()) {
                    mDidAction = true;

                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            }
        });

        container.setFocusable(true);
        container.setClickable(true);
        mTrack.addView(container);
        mChildPos++;
    }

    /**
     * Linear search over the list passed in, not the field, returning the description of the first
     * entry whose codigo equals i. An empty list or no match yields an empty string.
     */
    public String getDescricao(List<CampoChave> listaObservacoes, int i) {
        for (CampoChave observacao : listaObservacoes) {
            if (observacao.getCodigo() == i) {
                return observacao.getDescricao();
            }
        }
        return "";
    }

    /**
     * Set listener on an item click
     * 
     * @param listener
     *            {@link EvidenciasPopup.OnActionItemClickListener}
     */
    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
     * 
     */
    public void show(View anchor) {
        // The inherited preShow runs before measuring; mDidAction is then reset so a tap from an
        // earlier showing cannot silence the dismiss listener.
        preShow();

        int xPos, yPos;

        mDidAction = false;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Anchor bounds in screen coordinates; only the top, bottom and centerX are used below.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootWidth = mRootView.getMeasuredWidth();
        int rootHeight = mRootView.getMeasuredHeight();

        Display display = mWindowManager.getDefaultDisplay();

        Point deviceScreenSize = new Point();
        display.getSize(deviceScreenSize);

        // Example: a 1080 px screen and a measured root width of 600 give a centered xPos of 240.
        int screenWidth = deviceScreenSize.x;

        // Se o referenceView for nulo, então a janela é centralizada
        if (referenceView == null) {
            // centralize popup
            xPos = (screenWidth - rootWidth) / 2;
        } else {
            // fixed horizontal offset
            xPos = POPUP_WIDTH;
        }

        boolean onTop;

        // Compares the popup height with anchor.getTop(), the anchor's offset within its parent,
        // not its screen y. A taller popup is placed so its bottom meets the anchor's bottom
        // (onTop false). Otherwise it sits just above the anchor: an anchor top of 800 and a
        // height of 300 give yPos 500.
        if (rootHeight > anchor.getTop()) {
            yPos = anchorRect.bottom - rootHeight;
            onTop = false;
        } else {
            yPos = anchorRect.top - rootHeight;
            onTop = true;
        }

        // The style is set before showAtLocation because a PopupWindow applies its animation style
        // when it is shown.
        setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        if (mAnimateTrack) {
            mTrack.startAnimation(mTrackAnim);
        }
    }

    /**
     * Set animation style
     * 
     * @param screenWidth
     *            screen width
     * @param requestedX
     *            distance from left edge
     * @param onTop
     *            flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view and vice versa
     */
    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        // ANIM_AUTO ignores onTop and both position arguments and always picks the pop-down right
        // style; a value outside the four constants leaves the window's current style in place.
        switch (mAnimStyle) {
            case ANIM_GROW_FROM_LEFT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;

            case ANIM_GROW_FROM_RIGHT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                break;

            case ANIM_GROW_FROM_CENTER:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;

            case ANIM_AUTO:
                mWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
                break;
        }
    }

    /**
     * Set listener on window dismissed
     * 
     * @param listener
     */
    public void setOnDismissListener(EvidenciasPopup.OnDismissListener listener) {
        // Passing this resolves to the inherited overload that takes a
        // PopupWindow.OnDismissListener, so onDismiss below runs on close and forwards to the
        // stored listener.
        setOnDismissListener(this);

        mDismissListener = listener;
    }

    @Override
    public void onDismiss() {
        // Forwards only closes not caused by a non-sticky tap, and does nothing when no listener
        // was set.
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Listener for item click
     * 
     */
    public interface OnActionItemClickListener {
        /**
         * pos is the tile's insertion order, and actionId is the item's own id, which is -1 for
         * the 'add item' tile.
         */
        public abstract void onItemClick(EvidenciasPopup source, int pos, int actionId);
    }

    /**
     * Listener for window dismiss
     * 
     */
    public interface OnDismissListener {
        public abstract void onDismiss();
    }
}
