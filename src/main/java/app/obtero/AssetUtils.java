/*
 * Reads a text file from the app's assets into one string, joining its lines with no separator and
 * trimming both ends; a read failure is printed and yields an empty string.
 */
package app.obtero;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class AssetUtils {

    public static String readAssetText(Context ctx,String assetFileName) {
        StringBuilder content = new StringBuilder();
        AssetManager assetManager = ctx.getAssets();
        try {
            // 打开assets目录下的文件
            InputStream inputStream = assetManager.open(assetFileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and nothing is added back, so lines "a" and "b"
                // come out as "ab".
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // 读取失败时清空内容，返回空字符串
            content.delete(0, content.length());
        }
        return content.toString().trim();
    }
}
