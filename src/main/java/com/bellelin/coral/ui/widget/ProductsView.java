/*
 * Inflates R.layout.view_product, finds an image, a text view and a small badge image in it, and
 * sets all three up in the constructor from three styleable attribute sets. The badge is pinned
 * top-right and the image is centred with margins of half the badge size, so the badge overlaps
 * the image's corner. The public setters then change the same child views, and setImagePXSize
 * relies on the badge already having layout params from the constructor.
 */
package com.bellelin.coral.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.coral.R;

public class ProductsView extends LinearLayout {

    private ImageView iv;
    private Context context;
    private TextView tv;
    private ImageView icon_new;

    public ProductsView(Context context) {
        this(context, null);
    }

    public ProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyText);
        TypedArray picArray = context.obtainStyledAttributes(attrs, R.styleable.MyPic);
        TypedArray newPicArray = context.obtainStyledAttributes(attrs, R.styleable.MyNewPic);

        View layoutView = LayoutInflater.from(context).inflate(R.layout.view_product, null);
        this.iv = (ImageView) layoutView.findViewById(R.id.view_pic);
        this.tv = (TextView) layoutView.findViewById(R.id.view_des);
        this.icon_new = (ImageView) layoutView.findViewById(R.id.has_new);

        // Index 3 of the MyNewPic set is the badge's visibility flag; when it is absent the badge
        // stays hidden.
        this.icon_new.setVisibility(newPicArray.getBoolean(3, false) ? VISIBLE : GONE);

        //获取new图片宽高
        int iconNewWidth = this.transform(newPicArray, 1);
        // Indices 1 and 2 give the badge width and height in pixels, or WRAP_CONTENT through
        // transform when unset.
        int iconNewHeight = this.transform(newPicArray, 2);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(iconNewWidth, iconNewHeight);
        lp2.gravity = Gravity.TOP | Gravity.RIGHT;
        this.icon_new.setLayoutParams(lp2);

        this.iv.setImageDrawable(picArray.getDrawable(0));
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(this.transform(picArray, 1), this.transform(picArray, 2));
        lp1.gravity = Gravity.CENTER;
        // A margin of half the badge size on each side leaves room for the badge over the image's
        // corner: a 40x30 px badge gives 20 px left and right and 15 px top and bottom.
        lp1.setMargins(iconNewWidth / 2, iconNewHeight / 2, iconNewWidth / 2, iconNewHeight / 2);
        this.iv.setLayoutParams(lp1);

        this.tv.setVisibility(typeArray.getBoolean(2, true) ? VISIBLE : GONE);
        this.tv.setText(typeArray.getString(0));
        // getDimension returns pixels, so the size is applied as px, and the 13sp default is
        // converted to px with the display metrics before use.
        this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeArray.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics())));
        this.tv.setTextColor(typeArray.getColor(3, context.getResources().getColor(R.color.black)));

        // -1 is MATCH_PARENT for both dimensions, so the inflated layout fills this view.
        LayoutParams mainLayoutParams = new LayoutParams(-1, -1);
        mainLayoutParams.gravity = Gravity.CENTER;
        this.addView(layoutView, mainLayoutParams);

        // Recycled only after every attribute has been read, since a recycled TypedArray must not
        // be used again.
        typeArray.recycle();
        picArray.recycle();
        newPicArray.recycle();

    }

    public void setImageLayoutParams(FrameLayout.LayoutParams fl) {
        if (this.iv != null) this.iv.setLayoutParams(fl);
    }

    public void setImagePXSize(int pxWidth, int pxHeight) {
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(pxWidth, pxHeight);
        ll.gravity = Gravity.CENTER;
        // The width alone drives the sizing: the badge becomes a quarter of it and each image
        // margin an eighth. For pxWidth 160, newPicWidth is 20, the badge is 40x40 and the margin
        // is 20 on every side.
        int newPicWidth = pxWidth / 8;//以宽度为基准
        icon_new.getLayoutParams().width = newPicWidth * 2;
        icon_new.getLayoutParams().height = newPicWidth * 2;
        ll.setMargins(newPicWidth, newPicWidth, newPicWidth, newPicWidth);
        this.iv.setLayoutParams(ll);
    }

    public void setNewIconShowAble(boolean can) {
        if (icon_new != null) {
            this.icon_new.setVisibility(can ? VISIBLE : GONE);
        }
    }

    public void setProductType(String productType) {
        if (this.tv != null) this.tv.setText(productType);
    }

    public ImageView getImageView() {
        return this.iv;
    }

    public void setNameSize(int sp) {
        // Unlike the constructor's pixel size, this size is in sp.
        if (this.tv != null) this.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setNameShowAble(boolean canShow) {
        if (this.tv != null) this.tv.setVisibility(canShow ? VISIBLE : GONE);
    }

    private int transform(TypedArray typedArray, int style) {
        // Truncates the pixel dimension to an int, and returns WRAP_CONTENT when the attribute is
        // missing.
        return (int) typedArray.getDimension(style, LayoutParams.WRAP_CONTENT);
    }

    public void setSingleLine(boolean canShow) {
        if (this.tv != null) this.tv.setSingleLine(canShow);
    }

}
