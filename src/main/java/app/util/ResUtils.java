package app.util;

import android.content.Context;
import android.content.res.Resources;

import com.quatafen.tt.act.MyApp;

public class ResUtils {
    /**
     * 获取应用程序的上下文
     */
    public static Context getContext(){
        return MyApp.getInstance();
    }

    public static Resources getResources2(){
        return getContext().getResources();
    }

    /**
     * 根据给定的颜色资源 id 获取颜色值
     * @param color 颜色资源 id
     * @return 对应的颜色值
     */
    public static int getColor2(int color){
        return getResources2().getColor(color);
    }

    /**
     * 将给定的尺寸从 dp 转换为像素
     * @param value dp 尺寸值
     * @return 转换后的像素值
     */
    public static int dp2px(int value){
        Resources res = getResources2();
        float scale = res.getDisplayMetrics().density;

        // Adding 0.5f before the cast rounds positive values to the nearest pixel. For example, 3
        // dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int)(value * scale + 0.5f); // 将尺寸值转换为像素值
    }
}
