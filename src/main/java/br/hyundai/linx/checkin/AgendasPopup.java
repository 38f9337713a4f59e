/*
 * Builds a popup list of appointments, with one tappable row per Agenda, shown next to an anchor
 * view. The constructor inflates the root layout and header label. Each addActionItem call appends
 * a MenuAtalhoItem to mActionItemList and a styled row to the track container, so a row's index
 * matches its list index. show places the window above or below the anchor, picks its animation
 * and can play a bounce animation on the track. A row click reports its index and action id to the
 * item listener; for non-sticky items it also sets mDidAction and dismisses, so onDismiss does not
 * report a plain dismissal.
 */
package br.hyundai.linx.checkin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.hyundai.linx.R;
import linx.lib.model.checkin.Agenda;

import java.util.ArrayList;
import java.util.List;

import linx.lib.util.TextFormatter;
import linx.lib.util.draw.CustomShapeDrawable;
import linx.lib.util.quickAction.JanelaPopup;
import linx.lib.util.quickAction.MenuAtalhoItem;

public class AgendasPopup extends JanelaPopup implements PopupWindow.OnDismissListener {

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;
	
    /**
     * Container inside the root layout that receives every row; setRootViewId replaces it each
     * time it inflates a layout.
     */
    private ViewGroup mTrack;
    private Context context;
    private String label;
    
    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;
    private LayoutInflater inflater;
    
    private Animation mTrackAnim;
    /**
     * Index the next added row will get; it grows in step with mActionItemList, so a row's
     * captured position is also its index in that list.
     */
    private int mChildPos;
    private int mAnimStyle;
    private boolean mAnimateTrack;
    /**
     * Set when a row click dismisses the popup and cleared at each show, so onDismiss can tell an
     * item choice from a plain dismissal.
     */
    private boolean mDidAction;
    
    private List<MenuAtalhoItem> mActionItemList = new ArrayList<MenuAtalhoItem>();
    
    /**
     * Constructor
     * 
     * @param context    Context
     * @param label      Text shown in the popup header
     */
    public AgendasPopup(Context context, String label) {
    	super(context);
    	
    	this.context = context;
    	this.label = label;
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	mTrackAnim 	= AnimationUtils.loadAnimation(context, R.anim.rail);
    	
    	// The curve 1.2-(1.55t-1.1)^2 gives about -0.01 at t=0, peaks at 1.2 near t=0.71 and ends
    	// near 0.9975 at t=1, so the motion overshoots and then settles just under the full value.
    	mTrackAnim.setInterpolator(new Interpolator() {
    		@Override
			public float getInterpolation(float t) {
    			// Pushes past the target area, then snaps back into place.
    			// Equation for graphing: 1.2-((x*1.55)-1.1)^2
    			final float inner = (t * 1.55f) - 1.1f;
    			
    			return 1.2f - inner * inner;
    		}
    	});
    	
    	// Must run after label is assigned above, because setRootViewId writes the label into the
    	// header.
    	setRootViewId(R.layout.quickaction);
    	
    	mAnimStyle	= ANIM_AUTO;
    	mAnimateTrack = true;
    	mChildPos	= 0;
    }
    
    
    /**
     * Get action item at an index
     * 
     * @param index	Index of item (position from callback)
     * 
     * @return  Action Item at the position
     */
    public MenuAtalhoItem getActionItem(int index) {
    	// Valid positions run from 0 to one less than the number of addActionItem calls; any other
    	// index throws IndexOutOfBoundsException.
    	return mActionItemList.get(index);
    }
    
    /**
     * Set root view.
     * 
     * @param id Layout resource id
     */
    public void setRootViewId(int id) {
    	// Replaces the whole content view, and rows already added to the old track are not carried
    	// over, so call this before addActionItem. The layout needs views with the ids tracks and
    	// tvLocalAction, or the lookups return null and the calls below fail.
    	mRootView		= (ViewGroup) inflater.inflate(id, null);
    	mTrack			= (ViewGroup) mRootView.findViewById(R.id.tracks);
    	
    	//setando o nome do local de atendimento
    	TextView tvQuickActionLocal = (TextView) mRootView.findViewById(R.id.tvLocalAction);
    	tvQuickActionLocal.setText(label);
    
    	mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	 
    	setContentView(mRootView);
    }
    
    public void mAnimateTrack(boolean mAnimTrack) {
    	this.mAnimateTrack = mAnimTrack;
    }
    
    /**
     * Set animation style
     * 
     * @param mAnimStyle animation style, default is set to ANIM_AUTO
     */
    public void setAnimStyle(int mAnimStyle) {
    	this.mAnimStyle = mAnimStyle;
    }
    
    /**
     * Add action item
     * 
     * @param action  {@link MenuAtalhoItem}
     */
    public void addActionItem(MenuAtalhoItem action) {
    	mActionItemList.add(action);
    	
    	// Row size is given in dp and converted to pixels; at density 2.0 a row is 260 by 100
    	// pixels.
    	int heightRow = (int) (50 * context.getResources().getDisplayMetrics().density);
    	int widthRow = (int) (130 * context.getResources().getDisplayMetrics().density);
        
        //gravity for styling 
        int left = Gravity.LEFT ;
        int right = Gravity.RIGHT;

        // Both texts get weight 1, so plate and time split the row's width evenly.
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        
        // A ColorStateList uses the first entry whose states match, so the empty default must stay
        // last. Pressed, selected and activated rows get the dark-theme text color; all other rows
        // get the light-theme one.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { android.R.attr.state_selected},
                new int[] { android.R.attr.state_activated},
                new int[] { }  // default
        };
        
        int[] colors= new int[] {
        		context.getResources().getColor(android.R.color.primary_text_dark_nodisable),
        		context.getResources().getColor(android.R.color.primary_text_dark_nodisable),
        		context.getResources().getColor(android.R.color.primary_text_dark_nodisable),
        		context.getResources().getColor(android.R.color.primary_text_light_nodisable)
        		};
        
        ColorStateList colorStates = new ColorStateList(states, colors);
        
        TextView tvLeft = new TextView(context);
        tvLeft.setGravity(left);
        tvLeft.setLayoutParams(paramsText);
        tvLeft.setMaxLines(1);
        tvLeft.setTextColor(colorStates);
        
        TextView tvRight = new TextView(context);
        tvRight.setGravity(right);
        tvRight.setLayoutParams(paramsText);
        tvRight.setMaxLines(1);
        tvRight.setTextColor(colorStates);

        // Holds the plate on the left and the time on the right, in one line above the customer
        // name.
        LinearLayout llPlacaHora = new LinearLayout(context);
        llPlacaHora.setOrientation(LinearLayout.HORIZONTAL);
        llPlacaHora.removeAllViews();
        llPlacaHora.addView(tvLeft);
        llPlacaHora.addView(tvRight);
        
        //styling padding tiles
        int px = (int) (4 * context.getResources().getDisplayMetrics().density);
        
        TextView tvName = new TextView(context);
        tvName.setMaxLines(1);
        tvName.setTextColor(colorStates);
        
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(widthRow, heightRow);
        
        LinearLayout llDadosAgenda = new LinearLayout(context);
        llDadosAgenda.setLayoutParams(llParams);
        llDadosAgenda.setGravity(Gravity.CENTER_VERTICAL);
        llDadosAgenda.setOrientation(LinearLayout.VERTICAL);
        // At density 2.0, px is 8, which gives 8 pixels of padding left and right and 4 pixels top
        // and bottom.
        llDadosAgenda.setPadding(px, px/2, px, px/2);
        llDadosAgenda.removeAllViews();
        llDadosAgenda.addView(llPlacaHora);
        llDadosAgenda.addView(tvName);
        
        //LinearLayout completo (textos: placa, horario e nome)
        LinearLayout.LayoutParams llLinha = new LinearLayout.LayoutParams(widthRow, heightRow);
        
        LinearLayout llRow = new LinearLayout(context);
        llRow.setLayoutParams(llLinha);
        llRow.setGravity(Gravity.CENTER_VERTICAL);
        llRow.setOrientation(LinearLayout.VERTICAL);
        llRow.removeAllViews();
        llRow.addView(llDadosAgenda);
        
        // The item's payload must be an Agenda; any other type throws ClassCastException here.
        Agenda agendamento = (Agenda) action.getItem();
        
        // One dp serves as both corner radius and border thickness; the eight radii are x and y
        // pairs for the four corners.
        int espessuraBordaArredondada = (int) (1 * context.getResources().getDisplayMetrics().density);
        float arredondamentoBorda = espessuraBordaArredondada;
        float arredondamentoBordaFloat[] = {
        		arredondamentoBorda, arredondamentoBorda, 
        		arredondamentoBorda, arredondamentoBorda, 
        		arredondamentoBorda, arredondamentoBorda,
        		arredondamentoBorda, arredondamentoBorda};
        RoundRectShape corpo = new RoundRectShape(arredondamentoBordaFloat, null, null);
        
        CustomShapeDrawable dNormalUnSelected;
        CustomShapeDrawable dNormalSelected;
        
        // Selectable items fill with the status color and outline with the border color, and the
        // two colors swap when the row is pressed, selected or activated. Non-selectable items use
        // one color for both fill and outline in each state, so they show no separate border.
        // Color.parseColor throws IllegalArgumentException if either color string cannot be
        // parsed.
        if (agendamento.isSelecionavel()) {
        	dNormalUnSelected = new CustomShapeDrawable(
        			corpo, Color.parseColor(agendamento.getCorStatus()),
        			Color.parseColor(agendamento.getCorBordaStatus()), espessuraBordaArredondada);
        	dNormalSelected = new CustomShapeDrawable(
        			corpo, Color.parseColor(agendamento.getCorBordaStatus()),
        			Color.parseColor(agendamento.getCorStatus()), espessuraBordaArredondada);
        } else {
        	dNormalUnSelected = new CustomShapeDrawable(
        			corpo, Color.parseColor(agendamento.getCorStatus()),
        			Color.parseColor(agendamento.getCorStatus()), espessuraBordaArredondada);
        	dNormalSelected = new CustomShapeDrawable(
        			corpo, Color.parseColor(agendamento.getCorBordaStatus()),
        			Color.parseColor(agendamento.getCorBordaStatus()), espessuraBordaArredondada);
        }

        // Imported appointments get a corner background on the inner layout, drawn over the row's
        // state background, and twice the usual right padding.
        if (agendamento.isImportado()) {
        	llDadosAgenda.setBackgroundResource(R.drawable.bg_black_corner_right_top);
        	llDadosAgenda.setPadding(px, px/2, px*2, px/2);
        }
        
        // The same first-match rule as for the text colors applies, so the empty default state
        // comes last.
        StateListDrawable states2 = new StateListDrawable();
		states2.addState(new int[] {android.R.attr.state_pressed}, dNormalSelected);
		states2.addState(new int[] {android.R.attr.state_selected}, dNormalSelected);
		states2.addState(new int[] {android.R.attr.state_activated}, dNormalSelected);
		states2.addState(new int[] {}, dNormalUnSelected);
        
		llRow.setBackgroundDrawable(states2);

        //fill in plate, scheduled time and customer name
        String value;
        
        value = TextFormatter.formatPlaca(agendamento.getPlacaVeiculo());
    	tvLeft.setText(value);
    	
    	value = agendamento.getFormattedHoraAgenda();
    	tvRight.setText(value);
    	
    	value = agendamento.getNomeCliente();
    	tvName.setText(value);
    
    	//Add button to list with id's
        final int pos 			= mChildPos;
       	final int actionId 		= action.getActionId();
              
        
    	llRow.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			if (mItemClickListener != null) {
    				mItemClickListener.onItemClick(AgendasPopup.this, pos, actionId);
    			}
    			
    			// Sticky items leave the popup open for further choices.
    			if (!getActionItem(pos).isSticky()) {
    				mDidAction = true;
    				
    				// Posting delays the dismiss until the click handling has returned.
    				v.post(new Runnable() {
    					@Override
						public void run() {
    						dismiss();
    					}
    				});
    			}
    		}
		});
    	
    	llRow.setFocusable(true);
    	llRow.setClickable(true);
    	
    	mTrack.addView(llRow);
    	
    	// Advanced only after the row is attached, keeping row count, list size and next index
    	// equal.
    	mChildPos++;
    }
    
    /**
     * Set listener on an item selected
     * 
     * @param  listener {@link OnActionItemClickListener}
     */
    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
    	mItemClickListener = listener;
    }
    
    /**
     * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
     * 
     * @param anchor  anchor view
     * 
     */
    public void show (View anchor) {
    	// The base class's preShow runs before any measuring or positioning.
    	preShow();
    	
    	int xPos, yPos;
    	int[] location 		= new int[2];
    	
    	// Reset so that a dismissal during this showing is reported unless a non-sticky row is
    	// chosen.
    	mDidAction			= false;
    	
    	anchor.getLocationOnScreen(location);
    	
    	Rect anchorRect 	= new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
    							+ anchor.getHeight());
    
    	// Measured here so that its height is known before choosing a side of the anchor.
    	mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	
    	int rootHeight		= mRootView.getMeasuredHeight();

    	int screenWidth 	= mWindowManager.getDefaultDisplay().getWidth();		
    	
    	xPos 		= anchorRect.left;
    	
    	boolean onTop	= true;

    	//automatically get Y coord of popup (top left)
    	yPos 		= anchorRect.top - rootHeight;
    	// Compares with the anchor's top offset inside its parent, not its screen position. With
    	// rootHeight 300, getTop() 120 puts the popup at anchorRect.bottom, while getTop() 400
    	// keeps it at anchorRect.top - 300. x is the anchor's left edge in both cases.
    	if (rootHeight > anchor.getTop()) {	
    		onTop		= false;
    		
    		yPos 		= anchorRect.bottom;
    	}
    
    	setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
    	
    	mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        // The bounce plays only while mAnimateTrack is true, which the constructor sets by
        // default.
        if (mAnimateTrack) mTrack.startAnimation(mTrackAnim);
    }
    
    /**
     * Set animation style
     * 
     * @param screenWidth screen width
     * @param requestedX distance from left edge
     * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
     * 		  and vice versa
     */
    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
    	// Only mAnimStyle and onTop pick the style. ANIM_AUTO uses the drop-down right style
    	// whether the popup is above or below, and an unknown value leaves the window's style
    	// unchanged.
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
     * @param listener listener called when the popup is dismissed without an action
     */
	public void setOnDismissListener(OnDismissListener listener) {
		// AgendasPopup implements only PopupWindow.OnDismissListener, so this call resolves to the
		// inherited overload, not to this method, and hooks onDismiss below to the window.
		setOnDismissListener(this);

		mDismissListener = listener;
	}
	
	@Override
	public void onDismiss () {
		// Passes on only dismissals that no non-sticky row click caused.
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
		 * pos can be passed to getActionItem; actionId is the clicked MenuAtalhoItem's id.
		 */
		public abstract void onItemClick(AgendasPopup source, int pos, int actionId);		
	}
	
	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();		
	}
	
}
