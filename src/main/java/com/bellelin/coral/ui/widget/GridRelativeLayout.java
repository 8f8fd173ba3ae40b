/*
 * Builds one channel block inside a RelativeLayout by inflating one of five XML layouts, filling
 * its cells with Picasso-loaded images and with text from the channel's content list, and wiring
 * each cell's click to FmarketUtils.transfer. A caller constructs the view, then calls initialize,
 * which stores the screen width, Picasso instance, layout type and channel and runs setLayout.
 * setLayout clears the children and picks a builder by type. Layout 1 also runs a one-second
 * CountDownTimer that rewrites six digit views and a caption from two offsets set by
 * setCountDownTime; the timer is cancelled when the view is detached. Layouts 2 to 4 sort the
 * channel's content list in place before reading it by index, so the caller's list order changes
 * too.
 */
package com.bellelin.coral.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralADHJCS;
import com.bellelin.coral.model.CoralADHJCS.ChannelTemplateContent;
import com.bellelin.coral.util.FmarketUtils;
import com.bellelin.coral.util.MathUtils;
import com.bellelin.coral.util.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridRelativeLayout extends RelativeLayout{
	
	/**
	 * Width in pixels that every cell size is scaled from; each size is a fraction of a 1080-wide
	 * design, such as screenWidth * 360 / 1080.
	 */
	private int screenWidth;
	/**
	 * Image loader supplied through initialize; every image request in the layout builders goes
	 * through it.
	 */
	private Picasso mPicasso;
	/**
	 * Context captured by init from the constructor; used for inflating, as the Picasso request
	 * tag, and as the first argument to FmarketUtils.transfer.
	 */
	private Context mContext;
	/**
	 * Chooses the builder in setLayout: values 1 to 5 pick setLayout1 to setLayout5, and any other
	 * value leaves the view empty.
	 */
	private int layoutType;
	/**
	 * Channel whose channelTemplateContentList feeds the cells; layout 1 overwrites fields of its
	 * items, and layouts 2 to 4 reorder the list itself.
	 */
	private CoralADHJCS currentChannel;
	// 设置计时器
	private CountDownTimer countDownTimer;
	/**
	 * The six countdown digit views and the caption are bound only in setLayout1, and the timer
	 * that writes them is also started only there, so they stay null in the other layouts.
	 */
	private TextView fmarket_cell_countdown_hours_left;
	private TextView fmarket_cell_countdown_hours_right;
	private TextView fmarket_cell_countdown_minutes_left;
	private TextView fmarket_cell_countdown_minutes_right;
	private TextView fmarket_cell_countdown_seconds_left;
	private TextView fmarket_cell_countdown_seconds_right;
	/**
	 * Caption above the digits, switched by the timer between the before-start, before-end and
	 * ended texts.
	 */
	private TextView jhs_unit_display_discription;
	/**
	 * End offset in milliseconds, measured from the moment the timer starts, not from the session
	 * start; set by setCountDownTime, so "3600" becomes 3,600,000.
	 */
	private long remainTime = 0;
	/**
	 * Start offset in milliseconds from the timer start; while elapsed time is below it, the
	 * display counts down to the start.
	 */
	private long toBegainTime = 0;
	/**
	 * Despite the name, this holds the milliseconds elapsed since the timer started, recomputed on
	 * every tick.
	 */
	private long millisLeft;

	/**
	 * Code-only constructor; it passes a null AttributeSet so both construction paths end in the
	 * same init.
	 */
	public GridRelativeLayout(Context context) {
		this(context,null);
	}


	/**
	 * Constructor used for XML inflation; it only records the context, and nothing is shown until
	 * initialize is called.
	 */
	public GridRelativeLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);;
	}

	/**
	 * Keeps the context for later inflation, image tagging and click handling.
	 */
	private void init(Context context) {
		mContext = context;
	}

	/**
	 * Required call after construction: it stores all inputs and builds the view at once, so every
	 * field the builders read must be passed here. Calling it again rebuilds from scratch, because
	 * setLayout removes the existing children first.
	 */
	public void initialize(int screenWidth,Picasso picasso,int layoutType,CoralADHJCS currentChannel){
		this.screenWidth = screenWidth;
		this.mPicasso = picasso;
		this.layoutType = layoutType;
		this.currentChannel = currentChannel;
		setLayout();
	}
	
	/**
	 * Sorts the list in place by ChannelTemplateContent.compareTo, so the list held by
	 * currentChannel is reordered for every other reader. The comparator only forwards to
	 * compareTo, which gives the class's natural order.
	 */
	private void sortList(List<ChannelTemplateContent> list){
		Collections.sort(list, new Comparator<ChannelTemplateContent>() {
			@Override
			public int compare(ChannelTemplateContent lhs,
					ChannelTemplateContent rhs) {
				return lhs.compareTo(rhs);
			}
		});
	}
	
	/**
	 * Replaces any running timer with a new one, so calling it twice never leaves two timers
	 * writing the same views. The timer runs for Long.MAX_VALUE milliseconds and serves as a
	 * one-second clock: each tick derives elapsed time and picks one of three phases against
	 * toBegainTime and remainTime. setCountDownTime must run first; otherwise both offsets are 0,
	 * and the first tick already reports the ended state and stops.
	 */
	private void createCountdownTimer(){
		// 销毁一个倒计时
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// 创建一个新的倒计时
		countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// millisUntilFinished falls from Long.MAX_VALUE, so subtracting it from
				// Long.MAX_VALUE gives the elapsed milliseconds; after about five seconds this
				// yields roughly 5000.
				millisLeft = Long.MAX_VALUE - millisUntilFinished; // 获取到毫秒数
				// Before-start phase. With toBegainTime at 600,000 and 100,000 ms elapsed, the
				// remaining 500,000 ms are passed to setTimeDisplay.
				if (millisLeft < toBegainTime) {
					jhs_unit_display_discription.setText("距离本场开始还剩:");
					setTimeDisplay(toBegainTime - millisLeft);
				} else if (millisLeft >= toBegainTime && millisLeft < remainTime) {
					// Running phase, entered once elapsed time reaches toBegainTime. The remaining
					// time is counted to remainTime from the same zero, so remainTime 3,600,000 at
					// 1,000,000 elapsed passes 2,600,000. If remainTime is not larger than
					// toBegainTime, this phase never occurs and the ended phase follows straight
					// after the before-start phase.
					jhs_unit_display_discription.setText("距离本场结束还剩:");
					setTimeDisplay(remainTime - millisLeft);
				} else if(millisLeft >= remainTime){
					// Ended phase: the caption changes, all digits show zero, and the timer is
					// stopped so this branch does not repeat every second.
					jhs_unit_display_discription.setText("已结束");
					setTimeDisplay(0);
					// cancel() is deferred to the view's message queue so it runs after onTick
					// returns rather than inside the timer's own tick handling; inside the
					// Runnable, cancel resolves to the enclosing CountDownTimer's method.
					post(new Runnable() {
						@Override
						public void run() {
							cancel();
						}
					});
				}
			}
			// Left empty: a duration of Long.MAX_VALUE milliseconds does not run out during use,
			// and ending is handled by the cancel in the ended phase.
			@Override
			public void onFinish() {
			}
		};
		// Starts ticking at one-second intervals; elapsed time is counted from this call, so both
		// offsets are relative to it.
		countDownTimer.start();
	}

	/**
	 * Splits a millisecond length through TimeUtils.getHourtoSecond into an array and writes
	 * indexes 0, 1 and 2 into the hour, minute and second pairs. Each value is passed twice: with
	 * true for the left view and with false for the right view.
	 */
	private void setTimeDisplay(long length) {
		int[] value = TimeUtils.getHourtoSecond(length);
		// 处理时
		if (value[0] > 99) {
			// A value above 99 cannot fit in two digits, so the hour pair is pinned to 9 and 9
			// instead.
			fmarket_cell_countdown_hours_left.setText("9");
			fmarket_cell_countdown_hours_right.setText("9");
		} else {
			TimeUtils.timeDisplay(fmarket_cell_countdown_hours_left, value[0],
					true);
			TimeUtils.timeDisplay(fmarket_cell_countdown_hours_right, value[0],
					false);
		}
		// 处理分
		TimeUtils.timeDisplay(fmarket_cell_countdown_minutes_left, value[1],
				true);
		// Minutes and seconds have no cap, since only the hour pair is checked against 99.
		TimeUtils.timeDisplay(fmarket_cell_countdown_minutes_right, value[1],
				false);
		// 处理秒
		TimeUtils.timeDisplay(fmarket_cell_countdown_seconds_left, value[2],
				true);
		TimeUtils.timeDisplay(fmarket_cell_countdown_seconds_right, value[2],
				false);
	}
	
	/**
	 * Converts two numeric strings from seconds to milliseconds, so "90" becomes 90,000; parsing
	 * is left to MathUtils.parseLong. Only the fields change: a running timer reads the new values
	 * on its next tick, but no timer is started here.
	 */
	public void setCountDownTime(String remainTime, String toBegainTime){
		this.remainTime = MathUtils.parseLong(remainTime) * 1000L;
		this.toBegainTime = MathUtils.parseLong(toBegainTime) * 1000L;
	}
	
	/**
	 * Cancels the current timer if one exists; the reference is kept rather than set to null.
	 */
	public void stopCountDownTimer(){
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
	}
	
	/**
	 * Stops the ticks once the view leaves its window, so the timer no longer updates views that
	 * are off screen. Nothing restarts it on reattach; only setLayout1 creates a timer.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopCountDownTimer();
	}

	/**
	 * Builds the fixed four-cell block: one large countdown cell from item 0 and three smaller
	 * cells from items 1 to 3, in list order without sorting. Before display, each item's
	 * productName, productSubtitle and redirectType are overwritten with fixed values. Those
	 * overwritten fields are what the title views show and what the click handlers later pass to
	 * FmarketUtils.transfer.
	 */
	private void setLayout1(){
		// Inflated with a null parent, so the root's own layout_ attributes are not applied;
		// addView at the end attaches it with default parameters.
		LinearLayout layoutView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.unit_grid_layout, null);
		TextView jhs_unit_display_title = (TextView) layoutView.findViewById(R.id.jhs_unit_display_title);
		// Stored in a field rather than a local, because the countdown timer rewrites this caption
		// on every tick.
		jhs_unit_display_discription = (TextView) layoutView.findViewById(R.id.jhs_unit_display_discription);
		ImageView jhs_unit_display_url = (ImageView) layoutView.findViewById(R.id.jhs_unit_display_url);
		// These six fields are what setTimeDisplay writes; binding them before
		// createCountdownTimer runs means the first tick finds them set.
		fmarket_cell_countdown_hours_left = (TextView) layoutView.findViewById(R.id.fmarket_cell_countdown_hours_left);
		fmarket_cell_countdown_hours_right = (TextView) layoutView.findViewById(R.id.fmarket_cell_countdown_hours_right);
		fmarket_cell_countdown_minutes_left = (TextView) layoutView.findViewById(R.id.fmarket_cell_countdown_minutes_left);
		fmarket_cell_countdown_minutes_right = (TextView) layoutView.findViewById(R.id.fmarket_cell_countdown_minutes_right);
		fmarket_cell_countdown_seconds_left = (TextView) layoutView.findViewById(R.id.fmarket_cell_countdown_seconds_left);
		fmarket_cell_countdown_seconds_right = (TextView) layoutView.findViewById(R.id.fmarket_cell_countdown_seconds_right);
		TextView recommend_unit_display_title = (TextView) layoutView.findViewById(R.id.recommend_unit_display_title);
		TextView recommend_unit_display_discription = (TextView) layoutView.findViewById(R.id.recommend_unit_display_discription);
		ImageView recommend_unit_display_url = (ImageView) layoutView.findViewById(R.id.recommend_unit_display_url);
		TextView top10_unit_display_title = (TextView) layoutView.findViewById(R.id.top10_unit_display_title);
		TextView top10_unit_display_discription = (TextView) layoutView.findViewById(R.id.top10_unit_display_discription);
		ImageView top10_unit_display_url = (ImageView) layoutView.findViewById(R.id.top10_unit_display_url);
		TextView weekly_unit_display_title = (TextView) layoutView.findViewById(R.id.weekly_unit_display_title);
		TextView weekly_unit_display_discription = (TextView) layoutView.findViewById(R.id.weekly_unit_display_discription);
		ImageView weekly_unit_display_url = (ImageView) layoutView.findViewById(R.id.weekly_unit_display_url);	
		FrameLayout jhsContainer =(FrameLayout) layoutView.findViewById(R.id.jhs_unit_display_container);
		LinearLayout leftLayout = (LinearLayout) layoutView.findViewById(R.id.jhs_unit_display_layout);
		// Any exception in the block, such as a list with fewer than four items, is swallowed;
		// cells filled before it keep their content, and the layout is still added below.
		try{
			// Item 0 also supplies the session times, read from its remainTime and toBeginTime
			// strings.
			final ChannelTemplateContent c = currentChannel.channelTemplateContentList.get(0);
			c.productName = "巨划算";
			c.productSubtitle = "";
			c.redirectType = "jhs";
			// The offsets must be set before the timer starts, since the timer only reads them on
			// its ticks.
			setCountDownTime(c.remainTime, c.toBeginTime);
			createCountdownTimer();
			// At screenWidth 1080 this gives 360 by 240 pixels; at 720 it gives 240 by 160.
			// Multiplying before dividing keeps integer truncation to a single step.
			int pic_width = screenWidth * 360 / 1080;
			int pic_height = pic_width * 240 / 360;
			// The container's existing parameters from the XML are reused, so only its width
			// changes.
			LinearLayout.LayoutParams jhsContainerParam = (LinearLayout.LayoutParams) jhsContainer.getLayoutParams();
			jhsContainerParam.width = pic_width;
			jhsContainer.setLayoutParams(jhsContainerParam);
			// The image's parameters are cast from the inflated XML, which needs its parent to
			// give FrameLayout parameters; a mismatch throws ClassCastException and ends the block
			// through the catch.
			FrameLayout.LayoutParams jhs_params = (FrameLayout.LayoutParams) jhs_unit_display_url.getLayoutParams();
			jhs_params.height = pic_height;
			jhs_params.width = pic_width;
			jhs_unit_display_url.setLayoutParams(jhs_params );
			// The path from templateImg is appended to a fixed host prefix. centerCrop fills the
			// whole box and trims the overflow, unlike the centerInside used by every other cell.
			// The same placeholder drawable stands for both loading and failure, and the context
			// tag groups this request with the other loads.
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerCrop().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(jhs_unit_display_url);
			jhs_unit_display_title.setText(c.productName);
			// The left column is 40 percent of the screen after truncation to int, so 432 pixels
			// at width 1080, wider than the 360-pixel image inside it.
			LinearLayout.LayoutParams leftParam = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
			leftParam.width = (int) (screenWidth * 0.4);
			leftLayout.setLayoutParams(leftParam);
			// The item is stored as the view's tag and read back in the listener, so a click uses
			// whatever fields the object holds at click time.
			leftLayout.setTag(c);
			leftLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					// The redirect type passed here is the fixed one written into the item above,
					// while redirectPath still comes from the data.
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});		
			// Item 1 becomes the recommended cell; its image is 270/1080 of the screen wide with a
			// 270:248 ratio, so 270 by 248 at width 1080.
			final ChannelTemplateContent c1 = currentChannel.channelTemplateContentList.get(1);
			c1.productName = "推荐好品";
			c1.productSubtitle = "为你精心挑选的生活精品";
			c1.redirectType = "tjhp";
			pic_width = screenWidth * 270 / 1080;
			pic_height = pic_width * 248 / 270;
			// New parameters replace the ones from the XML, so any margins or gravity set for this
			// image in the layout file are dropped.
			FrameLayout.LayoutParams rec_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			rec_params.height = pic_height;
			rec_params.width = pic_width;
			recommend_unit_display_url.setLayoutParams(rec_params );
			mPicasso.load("http://image.shop.example"+c1.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(recommend_unit_display_url);
			recommend_unit_display_title.setText(c1.productName);
			recommend_unit_display_discription.setText(c1.productSubtitle);
			layoutView.findViewById(R.id.recommend_unit_cell_layout).setTag(c1);
			layoutView.findViewById(R.id.recommend_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// Item 2 fills the third cell at 256 by 136 pixels for a 1080-wide screen.
			final ChannelTemplateContent c2 = currentChannel.channelTemplateContentList.get(2);
			c2.productName = "热销TOP10";
			c2.productSubtitle = "热销商品汇集";
			c2.redirectType = "rxtop10";
			pic_width = screenWidth * 256 / 1080;
			pic_height = pic_width * 136 / 256;
			LinearLayout.LayoutParams top_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			top_params.height = pic_height;
			top_params.width = pic_width;
			top10_unit_display_url.setLayoutParams(top_params );
			mPicasso.load("http://image.shop.example"+c2.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(top10_unit_display_url);
			top10_unit_display_title.setText(c2.productName);
			top10_unit_display_discription.setText(c2.productSubtitle);
			layoutView.findViewById(R.id.top10_unit_cell_layout).setTag(c2);
			layoutView.findViewById(R.id.top10_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			
			// Item 3 fills the weekly cell at the same 256 by 136 size as item 2; the size is
			// recomputed even though the values are equal.
			final ChannelTemplateContent c3 = currentChannel.channelTemplateContentList.get(3);
			c3.productName = "每周新品";
			c3.productSubtitle = "第一时间体验";
			c3.redirectType = "mzxp";
			pic_width = screenWidth * 256 / 1080;
			pic_height = pic_width * 136 / 256;
			LinearLayout.LayoutParams week_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			week_params.height = pic_height;
			week_params.width = pic_width;
			weekly_unit_display_url.setLayoutParams(week_params );
			mPicasso.load("http://image.shop.example"+c3.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(weekly_unit_display_url);
			weekly_unit_display_title.setText(c3.productName);
			weekly_unit_display_discription.setText(c3.productSubtitle);
			layoutView.findViewById(R.id.weekly_unit_cell_layout).setTag(c3);
			layoutView.findViewById(R.id.weekly_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			
		}catch(Exception e){
		}
		// Runs whether or not the try block finished, so a short list still yields a partly filled
		// block rather than an empty view.
		addView(layoutView);
	}

	/**
	 * Builds a titled block of five cells from items 0 to 4 after sorting the list: one tall left
	 * cell and four equal cells. The channel's own contentName, redirectpath and redirectType
	 * drive the header title and the more link, while each cell passes its item's redirect fields
	 * unchanged from the data.
	 */
	private void setLayout2(){
		LinearLayout layoutView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.unit_grid_layout_2, null);
		TextView channelTitle2 = (TextView) layoutView.findViewById(R.id.channel_title_layout2);
		TextView channelMore2 = (TextView) layoutView.findViewById(R.id.channel_more_layout2);
		TextView cell1_unit_display_title = (TextView) layoutView.findViewById(R.id.cell1_unit_display_title); 
		ImageView cell1_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell1_unit_display_url); 
		TextView cell2_unit_display_title = (TextView) layoutView.findViewById(R.id.cell2_unit_display_title); 
		TextView cell2_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell2_unit_display_discription); 
		ImageView cell2_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell2_unit_display_url); 
		TextView cell3_unit_display_title = (TextView) layoutView.findViewById(R.id.cell3_unit_display_title); 
		TextView cell3_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell3_unit_display_discription);
		ImageView cell3_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell3_unit_display_url); 
		TextView cell4_unit_display_title = (TextView) layoutView.findViewById(R.id.cell4_unit_display_title); 
		TextView cell4_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell4_unit_display_discription);
		ImageView cell4_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell4_unit_display_url); 
		TextView cell5_unit_display_title = (TextView) layoutView.findViewById(R.id.cell5_unit_display_title); 
		TextView cell5_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell5_unit_display_discription);
		ImageView cell5_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell5_unit_display_url); 
		LinearLayout leftLayout = (LinearLayout) layoutView.findViewById(R.id.cell1_unit_display_layout);
		// Sorting happens before the try, so an exception from sortList or from a null channel
		// escapes setLayout instead of being swallowed. The new order decides which item lands in
		// which cell.
		sortList(currentChannel.channelTemplateContentList);
		try {
			// Copied into final locals so the anonymous listener can capture them; the values are
			// fixed when the block is built.
			final String contentName = currentChannel.contentName;
			final String redirectPath = currentChannel.redirectpath;
			final String redirectType = currentChannel.redirectType;
			channelTitle2.setText(contentName);
			channelMore2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The header link uses channel-level fields, not any cell's.
					FmarketUtils.transfer(mContext,redirectType,redirectPath,contentName);
				}
			});
			// ------item1----
			ChannelTemplateContent c = currentChannel.channelTemplateContentList.get(0);
			// Tall cell: 360 pixels wide and 504 high at screen width 1080, a 360:504 ratio.
			int pic_width = screenWidth * 360 / 1080;
			int pic_height = pic_width * 504 / 360;
			LinearLayout.LayoutParams cell1_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell1_params.height = pic_height;
			cell1_params.width = pic_width;
			cell1_unit_display_url.setLayoutParams(cell1_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell1_unit_display_url);
			cell1_unit_display_title.setText(c.productName);
			// Left column set to 40 percent of the screen, as in setLayout1.
			LinearLayout.LayoutParams leftParam = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
			leftParam.width = (int) (screenWidth * 0.4);
			leftLayout.setLayoutParams(leftParam);
			leftLayout.setTag(c);
			leftLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item2----
			pic_width = screenWidth * 256 / 1080;
			// The 256 by 168 size (at width 1080) computed here is reused unchanged by the next
			// three items, which never recompute pic_width or pic_height.
			pic_height = pic_width * 168 / 256;
			LinearLayout.LayoutParams cell2_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell2_params.height = pic_height;
			cell2_params.width = pic_width;
			cell2_unit_display_url.setLayoutParams(cell2_params );
			// Item 1 is fetched after its image box is sized; the size does not depend on the
			// item.
			c = currentChannel.channelTemplateContentList.get(1);
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell2_unit_display_url);
			cell2_unit_display_title.setText(c.productName);
			cell2_unit_display_discription.setText(c.productSubtitle);
			layoutView.findViewById(R.id.cell2_unit_cell_layout).setTag(c);
			layoutView.findViewById(R.id.cell2_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item3----
			c = currentChannel.channelTemplateContentList.get(2);
			// Uses the size left in pic_width and pic_height by the previous item.
			LinearLayout.LayoutParams cell3_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell3_params.height = pic_height;
			cell3_params.width = pic_width;
			cell3_unit_display_url.setLayoutParams(cell3_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell3_unit_display_url);
			cell3_unit_display_title.setText(c.productName);
			cell3_unit_display_discription.setText(c.productSubtitle);
			layoutView.findViewById(R.id.cell3_unit_cell_layout).setTag(c);
			layoutView.findViewById(R.id.cell3_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item4----
			c = currentChannel.channelTemplateContentList.get(3);
			LinearLayout.LayoutParams cell4_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell4_params.height = pic_height;
			cell4_params.width = pic_width;
			cell4_unit_display_url.setLayoutParams(cell4_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell4_unit_display_url);
			cell4_unit_display_title.setText(c.productName);
			cell4_unit_display_discription.setText(c.productSubtitle);
			layoutView.findViewById(R.id.cell4_unit_cell_layout).setTag(c);
			layoutView.findViewById(R.id.cell4_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item5----
			c = currentChannel.channelTemplateContentList.get(4);
			LinearLayout.LayoutParams cell5_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell5_params.height = pic_height;
			cell5_params.width = pic_width;
			cell5_unit_display_url.setLayoutParams(cell5_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell5_unit_display_url);
			cell5_unit_display_title.setText(c.productName);
			cell5_unit_display_discription.setText(c.productSubtitle);
			layoutView.findViewById(R.id.cell5_unit_cell_layout).setTag(c);
			layoutView.findViewById(R.id.cell5_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});

		} catch (Exception e) {
		}
		// Added even after a swallowed exception, leaving later cells with their XML defaults.
		addView(layoutView);
	}
	
	/**
	 * Builds six cells from the sorted items 0 to 5, placed into cells 1, 2, 4, 5, 6 and 7 of the
	 * inflated layout; no cell 3 is used. Sizes differ by row. Three images use weights so their
	 * row shares out the width, while the decoded bitmaps keep the fixed pixel sizes passed to
	 * resize.
	 */
	private void setLayout3(){
		LinearLayout layoutView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.unit_grid_layout_3, null);
		TextView channelTitle3 = (TextView) layoutView.findViewById(R.id.channel_title_layout3);
		TextView channelMore3 = (TextView) layoutView.findViewById(R.id.channel_more_layout3);
		TextView cell1_unit_display_title = (TextView) layoutView.findViewById(R.id.cell1_unit_display_title); 
		ImageView cell1_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell1_unit_display_url); 
		TextView cell2_unit_display_title = (TextView) layoutView.findViewById(R.id.cell2_unit_display_title); 
		TextView cell2_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell2_unit_display_discription); 
		ImageView cell2_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell2_unit_display_url); 
		TextView cell4_unit_display_title = (TextView) layoutView.findViewById(R.id.cell4_unit_display_title); 
		TextView cell4_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell4_unit_display_discription);
		ImageView cell4_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell4_unit_display_url); 
		TextView cell5_unit_display_title = (TextView) layoutView.findViewById(R.id.cell5_unit_display_title); 
		TextView cell5_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell5_unit_display_discription);
		ImageView cell5_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell5_unit_display_url); 
		TextView cell6_unit_display_title = (TextView) layoutView.findViewById(R.id.cell6_unit_display_title); 
		TextView cell6_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell6_unit_display_discription);
		ImageView cell6_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell6_unit_display_url); 
		TextView cell7_unit_display_title = (TextView) layoutView.findViewById(R.id.cell7_unit_display_title); 
		TextView cell7_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell7_unit_display_discription);
		ImageView cell7_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell7_unit_display_url); 
		LinearLayout leftLayout = (LinearLayout) layoutView.findViewById(R.id.cell1_unit_display_layout);
		// As in setLayout2, this sort runs outside the try and fixes which item fills each cell.
		sortList(currentChannel.channelTemplateContentList);
		try {
			final String contentName = currentChannel.contentName;
			final String redirectPath = currentChannel.redirectpath;
			final String redirectType = currentChannel.redirectType;
			channelTitle3.setText(contentName);
			channelMore3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FmarketUtils.transfer(mContext,redirectType,redirectPath,contentName);
				}
			});
			// ------item1----
			ChannelTemplateContent c = currentChannel.channelTemplateContentList.get(0);
			// Same tall left cell as the other titled layouts, 360 by 504 at width 1080.
			int pic_width = screenWidth * 360 / 1080;
			int pic_height = pic_width * 504 / 360;
			LinearLayout.LayoutParams cell1_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell1_params.height = pic_height;
			cell1_params.width = pic_width;
			cell1_unit_display_url.setLayoutParams(cell1_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell1_unit_display_url);
			cell1_unit_display_title.setText(c.productName);
			LinearLayout.LayoutParams leftParam = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
			leftParam.width = (int) (screenWidth * 0.4);
			leftLayout.setLayoutParams(leftParam);
			leftLayout.setTag(c);
			leftLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item2----
			ChannelTemplateContent c1 = currentChannel.channelTemplateContentList.get(1);
			// The 270 by 248 size (at 1080) only reaches Picasso's resize; the view's width is set
			// by weight below.
			pic_width = screenWidth * 270 / 1080;
			pic_height = pic_width * 248 / 270;
			LinearLayout.LayoutParams cell2_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// Margins are 3 pixels on each side; with width 0 and weight 1, the view takes its
			// share of the row's spare width instead of pic_width.
			cell2_params.setMargins(3, 3, 3, 3);
			cell2_params.weight = 1;
			cell2_params.height = pic_height;
			cell2_params.width = 0;
			cell2_unit_display_url.setLayoutParams(cell2_params );
			mPicasso.load("http://image.shop.example"+c1.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell2_unit_display_url);
			cell2_unit_display_title.setText(c1.productName);
			cell2_unit_display_discription.setText(c1.productSubtitle);
			layoutView.findViewById(R.id.cell2_unit_cell_layout).setTag(c1);
			layoutView.findViewById(R.id.cell2_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item3----
			c = currentChannel.channelTemplateContentList.get(2);
			// Item 2 goes to cell 4, at 256 by 168 pixels for a 1080-wide screen.
			pic_width = screenWidth * 256 / 1080;
			pic_height = pic_width * 168 / 256;
			LinearLayout.LayoutParams cell4_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell4_params.height = pic_height;
			cell4_params.width = pic_width;
			cell4_unit_display_url.setLayoutParams(cell4_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell4_unit_display_url);
			cell4_unit_display_title.setText(c.productName);
			cell4_unit_display_discription.setText(c.productSubtitle);
			layoutView.findViewById(R.id.cell4_unit_cell_layout).setTag(c);
			layoutView.findViewById(R.id.cell4_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item4----
			c = currentChannel.channelTemplateContentList.get(3);
			// Item 3 goes to cell 5, the same size as cell 4.
			pic_width = screenWidth * 256 / 1080;
			pic_height = pic_width * 168 / 256;
			LinearLayout.LayoutParams cell5_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell5_params.height = pic_height;
			cell5_params.width = pic_width;
			cell5_unit_display_url.setLayoutParams(cell5_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell5_unit_display_url);
			cell5_unit_display_title.setText(c.productName);
			cell5_unit_display_discription.setText(c.productSubtitle);
			layoutView.findViewById(R.id.cell5_unit_cell_layout).setTag(c);
			layoutView.findViewById(R.id.cell5_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item5-------
			c = currentChannel.channelTemplateContentList.get(4);
			// Items 4 and 5 use width 216 with the 168:256 ratio of the cells above, so at width
			// 1080 they decode to 216 by 141 (36,288 / 256, truncated).
			pic_width = screenWidth * 216 / 1080;
			pic_height = pic_width * 168 / 256;
			// The MATCH_PARENT given to the constructor is overwritten by pic_height two lines
			// below; the settings that take effect are weight 1, width 0 and the computed height.
			LinearLayout.LayoutParams cell6_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			cell6_params.weight = 1.0f;
			cell6_params.height = pic_height;
			cell6_params.width = 0;
			cell6_unit_display_url.setLayoutParams(cell6_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell6_unit_display_url);
			cell6_unit_display_title.setText(c.productName);
			cell6_unit_display_discription.setText(c.productSubtitle);
			// Here the click target is the display layout itself rather than a separate cell
			// layout id.
			layoutView.findViewById(R.id.cell6_unit_display_layout).setTag(c);
			layoutView.findViewById(R.id.cell6_unit_display_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item6-------
			c = currentChannel.channelTemplateContentList.get(5);
			// Same size and weight as item 4, so the two weighted views share their row's spare
			// width equally.
			pic_width = screenWidth * 216 / 1080;
			pic_height = pic_width * 168 / 256;
			LinearLayout.LayoutParams cell7_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			cell7_params.weight = 1.0f;
			cell7_params.height = pic_height;
			cell7_params.width = 0;
			cell7_unit_display_url.setLayoutParams(cell7_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell7_unit_display_url);
			cell7_unit_display_title.setText(c.productName);
			cell7_unit_display_discription.setText(c.productSubtitle);
			layoutView.findViewById(R.id.cell7_unit_display_layout).setTag(c);
			layoutView.findViewById(R.id.cell7_unit_display_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
		} catch (Exception e) {
		}
		// Added even if the try stopped early.
		addView(layoutView);
	}
	
	/**
	 * Builds four cells from the sorted items 0 to 3: the tall left cell, two 256 by 168 cells,
	 * and a weighted cell whose bitmap is decoded at 270 by 248 (all at width 1080).
	 */
	private void setLayout4(){
		LinearLayout layoutView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.unit_grid_layout_4, null);
		TextView channelTitle4 = (TextView) layoutView.findViewById(R.id.channel_title_layout4);
		TextView channelMore4 = (TextView) layoutView.findViewById(R.id.channel_more_layout4);
		TextView cell1_unit_display_title = (TextView) layoutView.findViewById(R.id.cell1_unit_display_title); 
		ImageView cell1_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell1_unit_display_url); 
		TextView cell2_unit_display_title = (TextView) layoutView.findViewById(R.id.cell2_unit_display_title); 
		TextView cell2_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell2_unit_display_discription); 
		ImageView cell2_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell2_unit_display_url); 
		TextView cell3_unit_display_title = (TextView) layoutView.findViewById(R.id.cell3_unit_display_title); 
		TextView cell3_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell3_unit_display_discription);
		ImageView cell3_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell3_unit_display_url); 
		TextView cell4_unit_display_title = (TextView) layoutView.findViewById(R.id.cell4_unit_display_title); 
		TextView cell4_unit_display_discription = (TextView) layoutView.findViewById(R.id.cell4_unit_display_discription);
		ImageView cell4_unit_display_url = (ImageView) layoutView.findViewById(R.id.cell4_unit_display_url); 
		LinearLayout leftLayout = (LinearLayout) layoutView.findViewById(R.id.cell1_unit_display_layout);
		sortList(currentChannel.channelTemplateContentList);
		try {
			final String contentName = currentChannel.contentName;
			final String redirectPath = currentChannel.redirectpath;
			final String redirectType = currentChannel.redirectType;
			channelTitle4.setText(contentName);
			channelMore4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FmarketUtils.transfer(mContext,redirectType,redirectPath,contentName);
				}
			});
			// ------item1----
			ChannelTemplateContent c = currentChannel.channelTemplateContentList.get(0);
			int pic_width = screenWidth * 360 / 1080;
			int pic_height = pic_width * 504 / 360;
			LinearLayout.LayoutParams cell1_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell1_params.height = pic_height;
			cell1_params.width = pic_width;
			cell1_unit_display_url.setLayoutParams(cell1_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell1_unit_display_url);
			cell1_unit_display_title.setText(c.productName);
			LinearLayout.LayoutParams leftParam = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
			leftParam.width = (int) (screenWidth * 0.4);
			leftLayout.setLayoutParams(leftParam);
			leftLayout.setTag(c);
			leftLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item2----
			ChannelTemplateContent c1 = currentChannel.channelTemplateContentList.get(1);
			// Item 1 goes to cell 2.
			pic_width = screenWidth * 256 / 1080;
			pic_height = pic_width * 168 / 256;
			LinearLayout.LayoutParams cell2_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell2_params.height = pic_height;
			cell2_params.width = pic_width;
			cell2_unit_display_url.setLayoutParams(cell2_params );
			// This request carries no tag(mContext), so Picasso operations keyed on that tag do
			// not reach it.
			mPicasso.load("http://image.shop.example"+c1.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.into(cell2_unit_display_url);
			cell2_unit_display_title.setText(c1.productName);
			cell2_unit_display_discription.setText(c1.productSubtitle);
			layoutView.findViewById(R.id.cell2_unit_cell_layout).setTag(c1);
			layoutView.findViewById(R.id.cell2_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item3----
			c = currentChannel.channelTemplateContentList.get(2);
			pic_width = screenWidth * 256 / 1080;
			pic_height = pic_width * 168 / 256;
			LinearLayout.LayoutParams cell3_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell3_params.height = pic_height;
			cell3_params.width = pic_width;
			cell3_unit_display_url.setLayoutParams(cell3_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell3_unit_display_url);
			cell3_unit_display_title.setText(c.productName);
			cell3_unit_display_discription.setText(c.productSubtitle);
			layoutView.findViewById(R.id.cell3_unit_cell_layout).setTag(c);
			layoutView.findViewById(R.id.cell3_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
			// ------item4----
			c = currentChannel.channelTemplateContentList.get(3);
			// Item 3's view width comes from weight 1, while pic_width only fixes the decoded
			// bitmap size.
			pic_width = screenWidth * 270 / 1080;
			pic_height = pic_width * 248 / 270;
			LinearLayout.LayoutParams cell4_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cell4_params.weight = 1.0f;
			cell4_params.height = pic_height;
			cell4_params.width = 0;
			cell4_unit_display_url.setLayoutParams(cell4_params );
			mPicasso.load("http://image.shop.example"+c.templateImg)
			.centerInside().resize(pic_width, pic_height)
			.centerInside().placeholder(R.drawable.place_holder)
			.error(R.drawable.place_holder)
			.config(Config.PRODUCT_BITMAP_CONFIG)
			.tag(mContext)
			.into(cell4_unit_display_url);
			cell4_unit_display_title.setText(c.productName);
			cell4_unit_display_discription.setText(c.productSubtitle);
			layoutView.findViewById(R.id.cell4_unit_cell_layout).setTag(c);
			layoutView.findViewById(R.id.cell4_unit_cell_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelTemplateContent c = (ChannelTemplateContent) v.getTag();
					FmarketUtils.transfer(mContext, c.redirectType, c.redirectPath,c.productName);
				}
			});
		} catch (Exception e) {
		}
		// Added regardless of where the try stopped.
		addView(layoutView);
	}
	
	/**
	 * Builds a single banner from item 0 only: full screen width and 294/1080 of it tall, so 1080
	 * by 294 or 720 by 196. There is no sorting and no try block, so an empty list or a null
	 * channel throws out of setLayout.
	 */
	private void setLayout5(){
		LinearLayout layoutView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.unit_grid_layout_5, null);
		ImageView advImgUnit = (ImageView) layoutView.findViewById(R.id.unit_display_adv);
		// Height is derived from the width by multiplying first, so integer truncation happens
		// once.
		int targetHeight = 294*screenWidth/1080;
		int targetWidth = screenWidth;
		// Item 0's redirect fields and product name are copied into final locals at build time for
		// the listener.
		final ChannelTemplateContent c = currentChannel.channelTemplateContentList.get(0);
		final String redirectPath = c.redirectPath;
		final String redirectType = c.redirectType;
		final String contentName = c.productName;
		advImgUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FmarketUtils.transfer(mContext,redirectType,redirectPath,contentName);
			}
		});
		// The image is fitted inside the full-width box rather than cropped.
		mPicasso.load("http://image.shop.example"+c.templateImg)
		.resize(targetWidth, targetHeight).centerInside()
		.placeholder(R.drawable.place_holder)
		.error(R.drawable.place_holder)
		.config(Config.PRODUCT_BITMAP_CONFIG)
		.tag(mContext)
		.into(advImgUnit);
		addView(layoutView);
	}

	/**
	 * Clears all children first, so repeated calls replace the block instead of stacking copies,
	 * then builds according to layoutType.
	 */
	public void setLayout(){
		this.removeAllViews();
		switch(layoutType){
		case 1:
			setLayout1();
			break;
		case 2:
			setLayout2();
			break;
		case 3:
			setLayout3();
			break;
		case 4:
			setLayout4();
			break;
		case 5:
			setLayout5();
			break;
		// Any type outside 1 to 5 leaves the view with no children.
		default:
			break;
		}
	}
	
}
