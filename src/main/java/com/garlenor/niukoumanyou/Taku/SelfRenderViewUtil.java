/*
 * Builds a native ad view in code, with no XML layout, and fills it with an ad material's image
 * and text. createSelfRenderNativeView makes an empty container, and updateAdViewContent clears
 * that container and inserts the tree from buildSelfRenderLayout. When building throws,
 * buildSelfRenderLayout returns createFallbackLayout instead. setupClickHandling attaches a
 * listener that opens a fixed web page through openDefaultAdLink. Every size passes through dp2px,
 * so spacing scales with screen density, and the class keeps no state beyond its log tag.
 */
package com.garlenor.niukoumanyou.Taku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import coil.Coil;
import coil.request.ImageRequest;

import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeView;

/**
 * 自渲染视图工具类
 * 用于处理原生广告的自渲染视图创建和管理
 */
public class SelfRenderViewUtil {
    private static final String TAG = "SelfRenderViewUtil";
    
    /**
     * 创建自渲染原生广告视图
     * @param context 上下文
     * @return 自渲染广告视图
     */
    public static ATNativeView createSelfRenderNativeView(Context context) {
        try {
            // The container starts empty; updateAdViewContent later fills it, so this method only
            // fixes its size.
            ATNativeView atNativeView = new ATNativeView(context);
            
            // 设置布局参数
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(context, 280)
            );
            // Height is a fixed 280 dp converted to pixels. At density 2.75 that is 280 * 2.75 +
            // 0.5 = 770.5, truncated to 770 px.
            atNativeView.setLayoutParams(params);
            
            return atNativeView;
            
        } catch (Exception e) {
            Log.e(TAG, "创建自渲染原生广告视图失败", e);
            // Callers get null rather than an exception, so they must null-check before passing
            // the view on. updateAdViewContent does accept null and returns early.
            return null;
        }
    }
    
    /**
     * 构建自渲染布局视图
     * @param context 上下文
     * @param material 广告素材
     * @return 自渲染布局视图
     */
    public static View buildSelfRenderLayout(Context context, ATNativeMaterial material) {
        try {
            // 创建主容器
            LinearLayout mainContainer = new LinearLayout(context);
            // The vertical order in which children are added below sets the layout: header, then
            // the image-and-text row, then the footer.
            mainContainer.setOrientation(LinearLayout.VERTICAL);
            mainContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            mainContainer.setBackgroundColor(Color.WHITE);
            mainContainer.setPadding(
                dp2px(context, 16),
                dp2px(context, 12),
                dp2px(context, 16),
                dp2px(context, 12)
            );
            
            // 创建广告标识容器
            LinearLayout headerContainer = new LinearLayout(context);
            headerContainer.setOrientation(LinearLayout.HORIZONTAL);
            // The bottom padding separates the header from the content row. Top and sides stay at
            // zero because the main container already pads them.
            headerContainer.setPadding(0, 0, 0, dp2px(context, 8));
            
            // 广告标识
            TextView adLabel = new TextView(context);
            adLabel.setText("广告");
            adLabel.setTextSize(10);
            adLabel.setTextColor(Color.parseColor("#FF6B35"));
            adLabel.setBackgroundColor(Color.parseColor("#FFF3E0"));
            adLabel.setPadding(
                dp2px(context, 6),
                dp2px(context, 2),
                dp2px(context, 6),
                dp2px(context, 2)
            );
            LinearLayout.LayoutParams adLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            headerContainer.addView(adLabel, adLabelParams);
            
            // 占位视图
            View spaceView = new View(context);
            // Zero width with weight 1 makes this empty view take all remaining width in the
            // header row, which keeps the label at the left edge.
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1
            );
            headerContainer.addView(spaceView, spaceParams);
            
            mainContainer.addView(headerContainer);
            
            // 创建内容容器
            LinearLayout contentContainer = new LinearLayout(context);
            contentContainer.setOrientation(LinearLayout.HORIZONTAL);
            
            // 创建图片容器
            FrameLayout imageContainer = new FrameLayout(context);
            // The image box is a fixed 120 by 90 dp. The 12 dp right margin set next is the gap
            // before the text column.
            LinearLayout.LayoutParams imageContainerParams = new LinearLayout.LayoutParams(
                dp2px(context, 120),
                dp2px(context, 90)
            );
            imageContainerParams.setMargins(0, 0, dp2px(context, 12), 0);
            imageContainer.setLayoutParams(imageContainerParams);
            
            // 主图
            ImageView mainImage = new ImageView(context);
            // CENTER_CROP fills the fixed box without distortion. The grey background shows while
            // the image loads, or if no URL is given.
            mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mainImage.setBackgroundColor(Color.parseColor("#F0F0F0"));
            FrameLayout.LayoutParams mainImageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
            mainImage.setLayoutParams(mainImageParams);
            // Coil loads the image asynchronously, so this method returns before the picture
            // appears. With a null material or a null URL no request is made and only the
            // background shows.
            if (material != null && material.getMainImageUrl() != null) {
                Coil.imageLoader(context).enqueue(new ImageRequest.Builder(context)
                        .data(material.getMainImageUrl()).target(mainImage).build());
            }
            
            // 播放按钮
            ImageView playButton = new ImageView(context);
            playButton.setImageResource(android.R.drawable.ic_media_play);
            playButton.setVisibility(View.GONE);
            FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(
                dp2px(context, 40),
                dp2px(context, 40)
            );
            playParams.gravity = Gravity.CENTER;
            playButton.setLayoutParams(playParams);
            
            // Order matters inside the FrameLayout: the play icon is added second, so it draws
            // above the main image.
            imageContainer.addView(mainImage);
            imageContainer.addView(playButton);
            contentContainer.addView(imageContainer);
            
            // 创建文字容器
            LinearLayout textContainer = new LinearLayout(context);
            textContainer.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 gives the text column whatever the row has left after the
            // 120 dp image and its 12 dp margin.
            textContainer.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1
            ));
            
            // 标题
            TextView titleView = new TextView(context);
            // Each text field falls back to a fixed string when the material or that field is
            // null. A null material therefore still yields a complete layout with placeholder
            // text.
            titleView.setText(material != null && material.getTitle() != null ? 
                material.getTitle() : "精彩内容推荐");
            titleView.setTextSize(15);
            titleView.setTextColor(Color.parseColor("#333333"));
            // Two lines with an end ellipsis cap the title's height, so long titles cannot push
            // the button out of the fixed-height ad container.
            titleView.setMaxLines(2);
            titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            titleParams.setMargins(0, 0, 0, dp2px(context, 4));
            textContainer.addView(titleView, titleParams);
            
            // 描述
            TextView descView = new TextView(context);
            descView.setText(material != null && material.getDescriptionText() != null ? 
                material.getDescriptionText() : "发现更多优质内容，不容错过");
            descView.setTextSize(13);
            descView.setTextColor(Color.parseColor("#666666"));
            descView.setMaxLines(2);
            descView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            descParams.setMargins(0, 0, 0, dp2px(context, 6));
            textContainer.addView(descView, descParams);
            
            // CTA按钮
            Button ctaButton = new Button(context);
            ctaButton.setText(material != null && material.getCallToActionText() != null ? 
                material.getCallToActionText() : "了解更多");
            ctaButton.setTextSize(13);
            ctaButton.setTextColor(Color.WHITE);
            ctaButton.setBackgroundColor(Color.parseColor("#2196F3"));
            LinearLayout.LayoutParams ctaParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(context, 32)
            );
            // The button is fixed at 32 dp high and spans the column width. It has no listener of
            // its own, so clicks go to it rather than to any listener set on the whole view.
            textContainer.addView(ctaButton, ctaParams);
            
            contentContainer.addView(textContainer);
            mainContainer.addView(contentContainer);
            
            // 创建底部信息容器
            LinearLayout footerContainer = new LinearLayout(context);
            footerContainer.setOrientation(LinearLayout.HORIZONTAL);
            footerContainer.setPadding(0, dp2px(context, 8), 0, 0);
            
            // 广告商
            TextView advertiserView = new TextView(context);
            advertiserView.setText(material != null && material.getAdvertiserName() != null ? 
                material.getAdvertiserName() : "广告商");
            advertiserView.setTextSize(11);
            advertiserView.setTextColor(Color.parseColor("#999999"));
            // Weight 1 lets the advertiser name take the free width, which pushes the dislike
            // label to the right end of the footer.
            LinearLayout.LayoutParams advertiserParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1
            );
            footerContainer.addView(advertiserView, advertiserParams);
            
            // 不感兴趣标签
            TextView dislikeView = new TextView(context);
            dislikeView.setText("不感兴趣");
            dislikeView.setTextSize(11);
            dislikeView.setTextColor(Color.parseColor("#999999"));
            dislikeView.setPadding(
                dp2px(context, 8),
                dp2px(context, 4),
                dp2px(context, 8),
                dp2px(context, 4)
            );
            // The dislike label is shown with no click listener attached here.
            footerContainer.addView(dislikeView);
            
            mainContainer.addView(footerContainer);
            
            return mainContainer;
            
        } catch (Exception e) {
            Log.e(TAG, "构建自渲染布局失败", e);
            // Any exception while building, for example from the material's getters, yields the
            // simpler placeholder layout instead of nothing.
            return createFallbackLayout(context);
        }
    }
    
    /**
     * 创建降级布局
     * @param context 上下文
     * @return 简单的降级布局视图
     */
    private static View createFallbackLayout(Context context) {
        try {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            // The fixed 200 dp height and centered gravity keep the placeholder the same size
            // whatever text it holds.
            container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(context, 200)
            ));
            container.setBackgroundColor(Color.parseColor("#F5F5F5"));
            container.setGravity(Gravity.CENTER);
            container.setPadding(
                dp2px(context, 16),
                dp2px(context, 16),
                dp2px(context, 16),
                dp2px(context, 16)
            );
            
            TextView textView = new TextView(context);
            textView.setText("原生广告");
            textView.setTextSize(16);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setGravity(Gravity.CENTER);
            container.addView(textView);
            
            TextView subtitleView = new TextView(context);
            subtitleView.setText("精彩内容等您发现");
            subtitleView.setTextSize(14);
            subtitleView.setTextColor(Color.parseColor("#666666"));
            subtitleView.setGravity(Gravity.CENTER);
            subtitleView.setPadding(0, dp2px(context, 8), 0, 0);
            container.addView(subtitleView);
            
            return container;
            
        } catch (Exception e) {
            Log.e(TAG, "创建降级布局失败", e);
            // null here is the only way buildSelfRenderLayout itself can return null.
            return null;
        }
    }
    
    /**
     * 更新广告视图内容
     * @param adView 广告视图
     * @param material 广告素材
     */
    public static void updateAdViewContent(ATNativeView adView, ATNativeMaterial material) {
        try {
            // Returning before any other call also guarantees adView is non-null in the catch
            // block below.
            if (adView == null) {
                Log.w(TAG, "原生广告视图为null");
                return;
            }
            
            // 清除所有子视图
            adView.removeAllViews();
            
            // 构建自渲染布局
            View contentView = buildSelfRenderLayout(adView.getContext(), material);
            // removeAllViews ran first, so repeated updates replace the old content rather than
            // stacking layouts. contentView is null only when both the full layout and the
            // fallback failed, and the view is then hidden.
            if (contentView != null) {
                adView.addView(contentView);
                adView.setVisibility(View.VISIBLE);
                Log.d(TAG, "自渲染广告内容更新完成");
            } else {
                Log.e(TAG, "构建广告布局失败");
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "更新广告视图内容失败", e);
            // Hiding the view on failure avoids leaving a cleared, empty ad slot visible.
            adView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置广告点击处理
     * @param adView 广告视图
     * @param material 广告素材
     */
    public static void setupClickHandling(View adView, ATNativeMaterial material) {
        try {
            // A null view or a null material leaves the view without a listener, and the caller
            // gets no signal.
            if (adView == null || material == null) {
                return;
            }
            
            // 设置点击监听器
            adView.setOnClickListener(v -> {
                // The listener ignores the material and always calls openDefaultAdLink with the
                // clicked view's context.
                Log.d(TAG, "自渲染广告被点击");
                try {
                    // 总是使用默认链接
                    Log.d(TAG, "广告点击事件已触发");
                    openDefaultAdLink(v.getContext());
                } catch (Exception e) {
                    Log.e(TAG, "处理广告点击失败", e);
                    // The second call in the catch block cannot throw out of the listener, because
                    // openDefaultAdLink catches its own exceptions.
                    openDefaultAdLink(v.getContext());
                }
            });
            
        } catch (Exception e) {
            Log.e(TAG, "设置点击处理失败", e);
        }
    }
    
    /**
     * 打开默认广告链接
     * @param context 上下文
     */
    private static void openDefaultAdLink(Context context) {
        try {
            // The address is a fixed constant and does not come from the ad material.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com"));
            // Checking resolveActivity first means that when no app can handle the link, nothing
            // happens instead of startActivity throwing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "打开默认链接失败", e);
        }
    }
    
    /**
     * dp转px工具方法
     */
    private static int dp2px(Context context, float dpValue) {
        // density is the pixels-per-dp factor: 1.0 at baseline, 2.0 or 3.0 on denser screens.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel rather than truncating. 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px, where a plain cast would give 4.
        return (int) (dpValue * scale + 0.5f);
    }
}
