/*
 * Static helpers shared across the app: local file paths and bitmap decoding, Java-serialization
 * to and from a hex string, null-tolerant emptiness checks, stack-trace text, number, distance and
 * relative-time formatting, reflective drawable lookup, query-string parsing, and extraction of
 * offer lists from an order's JSON fields. Remote icons are loaded with Glide from paths under
 * LJApp.baseUrl. The time and date helpers depend on DateUtil for parsing and formatting. No state
 * is held apart from the drawable class reference, so every method can be called independently.
 */
package net.garderio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ok619.ybg.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garderio.LJApp;
import net.garderio.base.encode.Hex;
import net.garderio.bean.LJJson;

import org.json.JSONArray;

public class CommonUtil {

	public static File getDiskDir(Context context, String subdir) {
		String path = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File diskdir = Environment.getExternalStorageDirectory();
			path = diskdir.getAbsolutePath();
		} else {
			path = context.getFilesDir().getPath();
		}
		path = context.getFilesDir().getPath();
		// Only builds the File object; the directory is not created here, so callers must create
		// it before writing into it.
		File dir = new File(path + File.separator + subdir);

		return dir;
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4, halving memory at the cost of the alpha
		// channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 将对象序列化为十六进制字符串
	 */
	public static String getObjectToBytes(Object obj) throws Exception {
		if (obj == null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		// obj must implement Serializable, otherwise writeObject throws NotSerializableException
		// to the caller.
		oos.writeObject(obj);
		byte[] btmp = bos.toByteArray();
		bos.close();
		oos.close();
		return new String(Hex.encode(btmp));
	}

	public static Object getBytesToObject(String objbytes) throws Exception {
		if (objbytes == null)
			return null;

		// Expects a string produced by getObjectToBytes; any other input fails in decoding or in
		// readObject, and the exception propagates.
		ByteArrayInputStream bis = new ByteArrayInputStream(Hex.decode(objbytes.getBytes()));
		ObjectInputStream ois = new ObjectInputStream(bis);
		Object tmpobj = ois.readObject();
		ois.close();
		return tmpobj;
	}

	public final static boolean isNotEmpty(String strSrc) {
		return !(strSrc == null || strSrc.length() <= 0);
	}

	public final static boolean isNotEmpty(Collection<?> collection) {
		return !(collection == null || collection.size() <= 0);
	}

	public final static boolean isEmpty(String strSrc) {
		// Unlike isNotEmpty, the literal text "null" also counts as empty, so the two are not
		// exact opposites for that value.
		return strSrc == null || strSrc.length() == 0 || strSrc.equals("null");
	}

	public final static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.size() == 0;
	}

	public static String getStackTrace(Throwable t) {
		StackTraceElement[] ste = t.getStackTrace();
		StringBuffer sb = new StringBuffer();
		// The message comes first and may print as "null"; each frame then follows on its own
		// CRLF-separated line.
		sb.append(t.getMessage());
		if (ste != null && ste.length > 0) {
			for (int j = 0; j < ste.length; j++) {
				StackTraceElement temp = ste[j];
				String className = temp.getClassName();// 文件路径+类名称
				String methodName = temp.getMethodName();// 方法名称
				String fileName = temp.getFileName();// 文件名称
				String lineNum = String.valueOf(temp.getLineNumber());// 发生异常的行号
				String work = "";
				// The location suffix is dropped when the file name is unknown or the line number
				// is -1, e.g. "(Foo.java第12行)" appears only when both are present.
				if (!(fileName == null || "-1".equals(lineNum))) {
					work = "(" + fileName + "第" + lineNum + "行)";
				}
				sb.append("\r\n" + className + "." + methodName + " " + work);
			}
		}
		return sb.toString();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String format(double doubleValue) {
		// Always two decimals, e.g. 1234.5 becomes "1234.50"; the decimal separator follows the
		// default locale.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(doubleValue);
	}

	public static String format(String strValue) {
		try {
			double doubleValue = Double.parseDouble(strValue);
			return format(doubleValue);
		} catch (Exception e) {
			e.printStackTrace();
			return strValue;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network is examined; with none active the result is false.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;

	}

	public static void setYzppImg(Context context, ImageView iv, String mark) {
		// mark must be non-null; it is lower-cased and trimmed so "ABC " maps to jyz_abc.png.
		String url = LJApp.baseUrl + "images/new_images/yzpp/jyz_" + mark.toLowerCase().trim() + ".png";
		System.out.printf(url);
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
	}

	public static void setPayTypeImg_normal(Context context, ImageView iv, String paytype) {
		String url = LJApp.baseUrl + "images/new_images/pay/paytype_" + paytype + "_normal.png";
		System.out.printf(url);
		// This loader uses Glide's default disk-cache strategy, while the other icon loaders cache
		// everything.
		Glide.with(context).load(url).into(iv);
	}

	public static void setPayTypeImg_pressed(Context context, ImageView iv, String paytype) {
		String url = LJApp.baseUrl + "images/new_images/pay/paytype_" + paytype + "_pressed.png";
		System.out.printf(url);
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
	}

	public static void setFwImg_normal(Context context, ImageView iv, String fwId) {
		String url = LJApp.baseUrl + "images/new_images/service/fw_" + fwId + "_normal.png";
		System.out.printf(url);
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
	}

	public static void setFwImg_pressed(Context context, ImageView iv, String fwId) {
		String url = LJApp.baseUrl + "images/new_images/service/fw_" + fwId + "_pressed.png";
		System.out.printf(url);
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
	}

	public static String getDistanceStr(double distance) {

		// distance is in metres; a negative value yields an empty string.
		if (distance < 0) {
			return "";
		}

		String unit = "m";

		String sdistance = format(distance);

		// The switch is strict, so exactly 1000 gives "1000.00m" while 1500 gives "1.50km".
		if (distance > 1 * 1000) {
			unit = "km";
			sdistance = format(distance / 1000.0);
		}

		sdistance += unit;

		return sdistance;
	}

	/**
	 * Class object of the generated drawable resources, used for reflective lookup by field name.
	 */
	public static final Class<?> draw = R.drawable.class;

	public static int getImageID(String imageName) {
		return getImageID(imageName, R.drawable.ic_launcher);
	}

	/**
	 * Looks up the static drawable field named by the lower-cased imageName; a blank name, a
	 * missing field or any reflection failure returns resid.
	 */
	public static int getImageID(String imageName, int resid) {

		int imageID = resid;

		try {
			if (imageName != null && !imageName.trim().equals("")) {
				Field field = draw.getDeclaredField(imageName.toLowerCase());
				// For a static field the argument to getInt is ignored.
				imageID = field.getInt(imageName);
			}

		} catch (Exception e) {
		}
		return imageID;
	}

	public static Map<String, String> getParameterMap(String parameters) {
		Map<String, String> map = new HashMap<String, String>();
		if (isEmpty(parameters)) {
			return map;
		}

		// For a full URL only the part after the first '?' is parsed; a URL without '?' is parsed
		// as a whole.
		if (parameters.startsWith("http")) {
			if (parameters.indexOf("?") > 0) {
				parameters = parameters.substring(parameters.indexOf("?") + 1);
			}
		}

		String[] arr = parameters.split("&");
		for (int i = 0; i < arr.length; i++) {
			String temp = arr[i];
			String[] kv = temp.split("=");
			// Only exact key=value pairs are kept: "b=" splits to one element and "c=x=y" to
			// three, so both are skipped. No URL decoding is done, and a repeated key keeps its
			// last value.
			if (kv.length == 2) {
				map.put(kv[0], kv[1]);
			}
		}
		return map;
	}

	public static String getTimeStr(String strTime, String pattern) {
		if (isEmpty(strTime)) {
			return "";
		}

		// Missing pattern defaults to a full date-time; an unparseable time gives "".
		if (isEmpty(pattern)) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		Date date = DateUtil.toDate(strTime, pattern);

		if (date == null) {
			return "";
		}

		Calendar orderTime = Calendar.getInstance();
		orderTime.setTime(date);

		Date nowTime = new Date();
		// Elapsed milliseconds; a future time is negative and therefore falls into the "刚刚"
		// branch.
		long time = nowTime.getTime() - date.getTime();

		String resultTime = "";
		if (time < 24 * 60 * 60 * 1000) {// 24小时内
			if (time < 60 * 60 * 1000) {// 1小时内

				if (time < 2 * 60 * 1000) {
					resultTime = "刚刚";
				} else {
					// Equals whole minutes, e.g. 330000 ms gives 660000 / 120000 = 5, so "5分钟前".
					resultTime = (time * 2) / (2 * 60 * 1000) + "分钟前";
				}
			} else {
				resultTime = time / (60 * 60 * 1000) + "小时前";
			}
		} else {
			// Beyond 24 hours the year is shown only when it differs from the current year.
			if (orderTime.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
				resultTime = DateUtil.formateDate(date, "MM-dd");
			} else {
				resultTime = DateUtil.formateDate(date, "yyyy-MM-dd");
			}
		}
		return resultTime;
	}

	public static List<LJJson> getJgyhJson(LJJson order, String gasType) {

		if (CommonUtil.isEmpty(gasType)) {
			// With no gas type given, the order's own default is used as the filter.
			gasType = order.get("defgastype");
		}

		List<LJJson> jgyhList = new ArrayList<LJJson>();

		String jgyhjson2 = order.get("jgyhjson2");
		try {
			JSONArray array = new JSONArray(jgyhjson2);
			int size = array.length();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LJJson json = new LJJson(array.getJSONObject(i));
					String yqzl = json.get("yqzl");
					// Keeps entries whose yqzl equals gasType, in array order; any exception stops
					// the loop and returns what was collected before it.
					if (yqzl.equals(gasType)) {
						jgyhList.add(json);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jgyhList;
	}

	public static List<LJJson> getYhhdJson(LJJson order) {

		List<LJJson> yhhdList = new ArrayList<LJJson>();

		String yhhdjson = order.get("yhhdjson");
		try {
			// Unparseable or missing yhhdjson is caught and yields the entries gathered so far,
			// possibly none.
			JSONArray array = new JSONArray(yhhdjson);
			int size = array.length();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LJJson json = new LJJson(array.getJSONObject(i));
					yhhdList.add(json);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return yhhdList;
	}
}
