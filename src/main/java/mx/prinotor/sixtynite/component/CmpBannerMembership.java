/*
 * Banner view that starts hidden, can show a text line and an image taken from a Resource, and
 * forwards clicks to a caller's listener. createView inflates the layout, hides the banner and its
 * text, and wires the close view to hide the banner again. Nothing here makes the banner visible,
 * so the caller must do it. addImageLoader must be called before addResource finds an image path,
 * since the loader is used without a check.
 */
package mx.prinotor.sixtynite.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.controller.response.Resource;
import mx.prinotor.sixtynite.util.ImageLoader;

public class CmpBannerMembership extends FrameLayout {

    private View bannerMembershipClose;
    private TextView bannerText;
    private ViewGroup bannerContent;
    private ImageLoader imageLoader;
    private ImageView bannerMembershipImage;
    private View.OnClickListener onClickListener;
    private View membershipInfo;

    public CmpBannerMembership(Context context) {
        super(context);
        createView(context);
    }

    public CmpBannerMembership(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView(context);
    }

    public CmpBannerMembership(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView(context);
    }

    public CmpBannerMembership(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createView(context);
    }

    private void createView(Context context) {
        View.inflate(context, R.layout.banner_membership, this);
        // Taps on the banner reach onClickListener only after setClickListener has stored one;
        // until then they are ignored.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickListener != null){
                    onClickListener.onClick(view);
                }
            }
        });
        this.bannerMembershipClose = findViewById(R.id.banner_membership_close);
        setVisibility(View.GONE);
        this.bannerText = findViewById(R.id.banner_text);
        this.bannerText.setVisibility(View.GONE);
        bannerContent = findViewById(R.id.banner_content);
        this.bannerMembershipClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
        membershipInfo = findViewById(R.id.membershipInfo);
        // The empty listener makes membershipInfo clickable while doing nothing, until
        // setClickListener replaces it.
        membershipInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bannerMembershipImage = findViewById(R.id.banner_membership_image);
    }

    public void addImageLoader(ImageLoader imageLoader){
        this.imageLoader = imageLoader;
    }

    public void addResource(Resource resource) {
        if(bannerMembershipImage != null && resource != null) {
            String image = "";
            // Keeps the value of the last param named path; if none matches, image stays empty and
            // nothing is loaded.
            for (Resource.ResourceParam resourceParam : resource.getParams()) {
                if (resourceParam.getName().equals("path")) {
                    image = resourceParam.getValue();
                }
            }
            if (!image.isEmpty()) {
                imageLoader.displayImage(image, image, bannerMembershipImage);
            }
        }
    }

    public void addText(String text){
        bannerText.setText(text);
        // The text is also stored as bannerContent's tag, where getTag() can read it back.
        bannerContent.setTag(text);
        bannerText.setVisibility(View.VISIBLE);
    }

    public void setClickListener(OnClickListener onClickListener){
        // The same listener serves both the banner tap and the membershipInfo tap.
        this.onClickListener = onClickListener;
        this.membershipInfo.setOnClickListener(this.onClickListener);
    }
}
