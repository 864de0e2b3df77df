/*
 * Runs the member-center screen: a pull-to-refresh course list whose header shows the logged-in
 * user's name, points, avatar and buttons to other activities, plus an avatar picker that crops
 * and uploads a new photo. onCreateView sizes the header buttons, builds the photo dialog and
 * calls init, which fills the header, fetches the avatar URL and starts KVhttp. KVhttp downloads
 * the course data into AriclassDataPersistence.homeinfo; the first page builds the adapter over
 * the static listItems, and later pages append to that same list through geneItems, with the data
 * field tracking how many courses have been requested. Photo results flow from the camera or
 * gallery through onActivityResult, optionally through the crop activity, into temp.jpg or
 * tempFile, and then to uploadFile.
 */
package com.sollaza.ariclass.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.activity.CourseDetailActivity;
import com.sollaza.airclass.activity.ExchangeGiftActivity;
import com.sollaza.airclass.activity.MainActivity;
import com.sollaza.airclass.activity.MeDetailActivity;
import com.sollaza.airclass.activity.MyPointActivity;
import com.sollaza.airclass.activity.MygiftActivity;
import com.sollaza.airclass.application.AirclassApp;
import com.sollaza.airclass.bean.KvBean;
import com.sollaza.airclass.bean.LoginBean;
import com.sollaza.airclass.cache.AnimateFirstDisplayListener;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.airclass.util.UploadUtil;
import com.sollaza.airclass.view.XXXListView;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pull-to-refresh and load-more events as the XXXListView listener, and upload callbacks
 * as the UploadUtil listener; init and uploadFile register this fragment for each.
 */
@SuppressLint("SimpleDateFormat")
public class SettingFragment extends Fragment implements UploadUtil.OnUploadProcessListener, XXXListView.IXListViewListener {
	View view;
	SharedPreferences settings;
	SharedPreferences.Editor edit;
	XXXListView list;
	/**
	 * w is the side length given to three square header buttons; w1 is the raw display width it is
	 * derived from.
	 */
	int w, w1;
	RelativeLayout.LayoutParams layoutParams;
	WindowManager wm;
	private View header;
	Dialog pictureDialog;
	ImageView toux;

	public static final int NONE = 0;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: PHOTOHRAPH
	 * for the camera, PHOTOZOOM for the gallery pick, PHOTORESOULT for the crop activity's result.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Created when the fragment object is constructed, so one name of the form
	 * IMG_yyyyMMdd_HHmmss.jpg on external storage is fixed for the instance and every cropped
	 * bitmap saved by SavePicInLocal overwrites it.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	/**
	 * Path handed to UploadUtil; set to temp.jpg for an uncropped gallery pick or to tempFile
	 * after a crop, right before each call to uploadFile.
	 */
	String photoPath;

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so names read IMG_ followed by the date and time fields,
		// then .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Static, and the same list object the adapter holds: getListItems replaces it for a first
	 * page and geneItems appends to it, after which notifyDataSetChanged shows the new rows.
	 */
	public static List<Map<String, Object>> listItems;// 课程列表数据
	public ListViewAdapter listViewAdapter;// 定义Adapter
	LoginBean bean = new LoginBean();
	TextView medetail_name;
	TextView medetail_integral;
	Typeface fontFace;

	/**
	 * Course count put at the end of the KV1 request URL. It starts at 10 and rises by 10 after
	 * each page is loaded; a value above 10 at response time means a further page, and data - 10
	 * is the first course index not yet in the list. onRefresh sets it back to 10.
	 */
	private int data = 10;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.member_center, container, false);
		header = LayoutInflater.from(getActivity())
				.inflate(R.layout.viewpager_heard, null);
		list = (XXXListView) view.findViewById(R.id.list);

		// 加載Header
		list.addHeaderView(header);
		// 获取Preferences用户信息
		settings = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		fontFace = MyApplication.fontFace;
		wm = getActivity().getWindowManager();
		w1 = wm.getDefaultDisplay().getWidth();
		// Header buttons are squares one third of the screen width after 70 is taken off in the
		// Px2Dp scale, converted back with Dp2Px; a width of 360 in that scale gives (360 - 70) /
		// 3, about 96.7 per side.
		w = AirclassApp.Dp2Px(getActivity(),
				(AirclassApp.Px2Dp(getActivity(), w1) - 70) / 3f);
		Prompt.jiazai(getActivity(), "数据加载中...");
		// 初始化Dialog
		pictureDialog();

		// pictureDialog has already run, so the avatar click listener set in init finds a built
		// dialog.
		init();
		return view;
	}

	public void onResume() {
		super.onResume();
		// Rewritten on each resume from loginUserInfo, so a name or point total changed while
		// another activity was on top shows here; init has already assigned these views during
		// onCreateView.
		medetail_name.setTypeface(fontFace);
		medetail_integral.setTypeface(fontFace);
		medetail_name.setText(Html.fromHtml("尊敬的"	
				+ "<font color=#840073>"+ AriclassDataPersistence.loginUserInfo.getName() + "</font>,您好!"));
		medetail_integral.setText(Html.fromHtml("您的当前积分:"	
				+ "<font color=#840073>"+ AriclassDataPersistence.loginUserInfo.getIntegral() + "</font>分"));
	}

	private void init() {
		// 初始化标题设置
		TextView textview = (TextView) header.findViewById(R.id.textview);
		textview.setTypeface(fontFace);
		// Static views on MainActivity are relabelled here, so the bar above shows this screen's
		// title and the log-out label.
		MainActivity.button_in.setTypeface(fontFace);
		MainActivity.tv_heard_title.setTypeface(fontFace);
		MainActivity.button_in.setText("注销用户");
		MainActivity.tv_heard_title.setText("会员中心");
		medetail_name = (TextView) header.findViewById(R.id.medetail_name);
		medetail_integral = (TextView) header.findViewById(R.id.medetail_integral);
		toux = (ImageView) header.findViewById(R.id.toux);

		// Header text and the avatar request need a user name; with an empty name the header keeps
		// its layout defaults and no avatar is fetched.
		if (!AriclassDataPersistence.loginUserInfo.getName().equals("")) {
			medetail_name.setText(Html.fromHtml("尊敬的"
					+ "<font color=#840073>"
					+ AriclassDataPersistence.loginUserInfo.getName()
					+ "</font>,您好!"));
			medetail_integral.setText(Html.fromHtml("您的当前积分:"
					+ "<font color=#840073>"
					+ AriclassDataPersistence.loginUserInfo.getIntegral()
					+ "</font>分"));
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Avatar request: the URL is httpUrl.img followed by the user id; status is compared
			// as the string 200, and the path in imgUrl is appended to httpUrl.Icon and loaded
			// into toux with memory and disk caching. JSON errors are only printed.
			client.get(httpUrl.img + AriclassDataPersistence.loginUserInfo.getId(), params,
							new AirclassJsonHttpResponseHandler() {
								@Override
								public void onSuccess(String jsonData) {
									try {
										JSONObject arr = new JSONObject(jsonData);
										if (arr.getString("status").equals("200")) {
											if (arr.getString("imgUrl") != null) {
												ImageLoader
														.getInstance()
														.displayImage(
																httpUrl.Icon
																		+ arr.getString("imgUrl"),
																toux,
																new DisplayImageOptions.Builder()
																		.cacheInMemory(true)
																		.cacheOnDisc(true)
																		.build(),
																new AnimateFirstDisplayListener());
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
		}

		// 点击头像事件
		toux.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pictureDialog.show();
						// The dialog window is widened to full width each time it opens, with
						// height sized to its content.
						pictureDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				});

		// 初始化会员的积分按钮
		ImageButton myexchange = (ImageButton) header.findViewById(R.id.myexchange);
		// myexchange, present and exchange become w-by-w squares; medetail keeps its layout size.
		myexchange.setLayoutParams(new LinearLayout.LayoutParams(w, w));
		myexchange.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),MyPointActivity.class);
						startActivity(intent);
					}
				});

		ImageButton medetail = (ImageButton) header.findViewById(R.id.medetail);
		medetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								MeDetailActivity.class);
						startActivity(intent);
					}
				});

		ImageButton present = (ImageButton) header.findViewById(R.id.present);
		present.setLayoutParams(new LinearLayout.LayoutParams(w, w));
		present.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								MygiftActivity.class);
						startActivity(intent);
					}
				});

		ImageButton exchange = (ImageButton) header.findViewById(R.id.exchange);
		exchange.setLayoutParams(new LinearLayout.LayoutParams(w, w));
		exchange.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ExchangeGiftActivity.class);
						startActivity(intent);
					}
				});
		// 添加刷新功能
		list.setPullLoadEnable(true);
		// Pull and load-more gestures call back onRefresh and onLoadMore below.
		list.setXListViewListener(SettingFragment.this);
		list.setFocusable(false);
		list.setDividerHeight(0);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
				// Rows are built from homeinfo's courses in order, so a row maps to the course at
				// the same index; the code treats two rows as preceding the first course, one
				// being the header added in onCreateView, so position 2 opens course 0.
				intent.putExtra("id", AriclassDataPersistence.homeinfo.getCourses()
						.get(position - 2).getId());
				startActivity(intent);
			}
		});
		// Starts the first course request with data at 10.
		KVhttp();

	}

	/**
	 * KV1初始化
	 * 	载入list数据
	 */
	private void KVhttp() {
		AsyncHttpClient client = new AsyncHttpClient();
		// 60000 ms, one minute.
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		client.get(httpUrl.KV1_url + data, params,
				new AirclassJsonHttpResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						ObjectMapper mapper = new ObjectMapper();
						try {
							KvBean bean = mapper.<KvBean> readValue(jsonData,
									new TypeReference<KvBean>() {
									});
							// The whole response replaces homeinfo, which the item click and
							// geneItems then read.
							AriclassDataPersistence.homeinfo = bean;
							// Trace: on a first load with data 10 the else branch builds a new
							// adapter and getListItems raises data to 20; a load-more then
							// requests 20 courses, data is 20 here, and geneItems adds courses
							// from index 10 on.
							if (data > 10) {
								geneItems();
							} else {
								// 初始化Adapter
								listViewAdapter = new ListViewAdapter(
										getActivity(), getListItems());
								list.setAdapter(listViewAdapter);
							}
						} catch (Exception e) {
							// Any parse or display error is reported like a network failure and
							// stops the refresh and load-more indicators.
							e.printStackTrace();
							onLoad();
							if (isAdded()) {// 已离开此页时碎片没有 activity
								Prompt.Toast(getActivity(), "数据请求超时,请检查您的当前网络！");
							}
						}
					}

					@Override
					public void onFailures() {
						if (isAdded()) {// 已离开此页时碎片没有 activity
							Prompt.Toast(getActivity(), "数据请求超时,请检查您的当前网络！");
						}
						onLoad();
					}
				});

	}

	/**
	 * 自定义Adapter
	 * 
	 */
	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater listContainer; // 视图容器
		/**
		 * Holds the list passed in, so rows appended to the fragment's static listItems appear
		 * after notifyDataSetChanged.
		 */
		private List<Map<String, Object>> listItems;

		public ListViewAdapter(Context context, List<Map<String, Object>> listItems) {
			listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			// getItem and getItemId carry no data; the click handler reads course ids from
			// homeinfo by position instead.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ListItemView listItemView;
			// A recycled row already holds its ListItemView in the tag, so views are looked up and
			// styled only when a row is first inflated.
			if (convertView == null) {
				// 获取list_item布局文件的View
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.curriculum_list_item, null);

				listItemView.title = (TextView) convertView.findViewById(R.id.title);
				listItemView.xingji = (TextView) convertView.findViewById(R.id.xingji);
				listItemView.chexing = (TextView) convertView.findViewById(R.id.chexing);
				listItemView.chepai = (TextView) convertView.findViewById(R.id.chepai);
				listItemView.touxiang = (ImageView) convertView.findViewById(R.id.sijitx);
				listItemView.title.setTypeface(fontFace);
				listItemView.xingji.setTypeface(fontFace);
				listItemView.chexing.setTypeface(fontFace);
				listItemView.chepai.setTypeface(fontFace);
				// Thumbnail fixed at 130 by 77 dp.
				listItemView.touxiang.setLayoutParams(new LinearLayout.LayoutParams(AirclassApp.Dp2Px(getActivity(), 130),AirclassApp.Dp2Px(getActivity(), 77)));
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// xingji is styled but never given text here, so the status stored under that key does
			// not appear in the row.
			listItemView.title.setText((String) listItems.get(position).get("title"));
			listItemView.chexing.setText((String) listItems.get(position).get("chexing"));
			listItemView.chepai.setText((String) listItems.get(position).get("chepai"));
			// An empty or failing image URL shows classbgdault instead; loaded images are cached
			// in memory and on disk.
			ImageLoader.getInstance().displayImage(
					(String) listItems.get(position).get("touxiang"),
					listItemView.touxiang,
					new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.classbgdault).showImageOnFail(R.drawable.classbgdault).cacheInMemory(true).cacheOnDisc(true).build(),
					new AnimateFirstDisplayListener());

			return convertView;
		}

		public final class ListItemView { // 自定义控件集合
			public TextView title;
			public TextView xingji;
			public TextView chexing;
			public TextView chepai;
			public ImageView touxiang;
		}

	}

	/**
	 * 初始化List数据
	 */
	private List<Map<String, Object>> getListItems() {
		// Builds a fresh list from every course in homeinfo and stores it in the static field;
		// each row maps touxiang to the image URL under httpUrl.Icon, title to the title, xingji
		// to status, chexing to course time and chepai to the speakers after a 讲者: prefix.
		listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < AriclassDataPersistence.homeinfo.getCourses().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("touxiang", httpUrl.Icon + AriclassDataPersistence.homeinfo.getCourses().get(i).getImgUrl());
			map.put("title", AriclassDataPersistence.homeinfo.getCourses().get(i).getTitle());
			map.put("xingji", AriclassDataPersistence.homeinfo.getCourses().get(i).getStatus());
			map.put("chexing", AriclassDataPersistence.homeinfo.getCourses().get(i).getCourseTime());
			map.put("chepai", "讲者:"	+ AriclassDataPersistence.homeinfo.getCourses().get(i).getSpeakers());
			listItems.add(map);
		}
		// The next request asks for ten more courses.
		data += 10;
		return listItems;

	}

	public void pictureDialog() {
		// 创建视图对象
		View pictureView = LayoutInflater.from(getActivity()).inflate(R.layout.takepicture_dialog, null);
		// dialog页面空间
		Button takePictureBtn = (Button) pictureView.findViewById(R.id.take_picture);
		Button allPicture = (Button) pictureView.findViewById(R.id.all_picture);
		Button cancle = (Button) pictureView.findViewById(R.id.cancle);
		// 拍照监听
		takePictureBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 调用系统相机
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its full image to temp.jpg on external storage instead
						// of returning it, which is why onActivityResult reopens that file for
						// cropping.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
								Environment.getExternalStorageDirectory(),
								"temp.jpg")));
						startActivityForResult(intent, PHOTOHRAPH);
						pictureDialog.dismiss();
					}
				});
		// 相册监听
		allPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 返回剪裁后的值
						Intent inten = new Intent(Intent.ACTION_GET_CONTENT,null);
						inten.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						inten.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
								"temp.jpg")));
						inten.putExtra("crop", "true");
						inten.putExtra("aspectX", 1);
						inten.putExtra("aspectY", 1);
						inten.putExtra("outputX", 124);
						inten.putExtra("outputY", 124);
						startActivityForResult(inten, PHOTOZOOM);
						pictureDialog.dismiss();
					}
				});

		if (pictureView != null) {
			pictureDialog = new Dialog(getActivity(), R.style.mydialog);
			pictureDialog.setContentView(pictureView);
			// Not cancelable, so back presses and outside touches leave it open; take picture,
			// gallery and cancel each dismiss it.
			pictureDialog.setCancelable(false);

			Window window = pictureDialog.getWindow();
			window.setWindowAnimations(R.style.AlterDialogAnima);
			window.setGravity(Gravity.BOTTOM);
		}
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pictureDialog.dismiss();
			}
		});

	}

	/**
	 * Cancelling any step does nothing here.
	 * The camera branch runs even when the intent is null, because the camera writes to temp.jpg
	 * instead of returning data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The parameter data is the returned Intent and hides the int field of the same name
		// inside this method.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == PHOTOHRAPH) {// 拍照返回后进行裁剪
				// Camera result: the photo is read back from temp.jpg and sent to the crop
				// activity, whose answer returns as PHOTORESOULT.
				File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data != null) {

				// The value 2 is PHOTOZOOM, the gallery result. A picked image that comes back as
				// the result's URI goes to the crop step like a photo; else the gallery has cropped
				// it into temp.jpg, which is uploaded directly.
				if (requestCode == 2) {
					if (data.getData() != null) {
						startPhotoZoom(data.getData());
						return;
					}
					File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
					photoPath = picture.getPath();
					// The file is decoded at full size for the avatar view.
					Bitmap bmp = BitmapFactory.decodeFile(picture.getPath());
					toux.setImageBitmap(bmp);
					uploadFile();
				}

				if (requestCode == PHOTORESOULT) {

					// startPhotoZoom asked for return-data, so the cropped bitmap arrives in the
					// extras under the key data.
					Bundle extras = data.getExtras();
					// 获取到这个图片的路径，上传使用
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
						System.out.println("看卡是什么东西呢？？" + Bitmap.CompressFormat.JPEG.toString());
						toux.setImageBitmap(photo);
						// SavePicInLocal writes this bitmap to tempFile and uploads it.
						SavePicInLocal(photo);
					}
				}
			}
		}

	}

	// 剪裁方法
	public void startPhotoZoom(Uri uri) {
		// Crop request used for both camera photos and gallery URIs; return-data true makes the
		// bitmap come back inside the result Intent, which the PHOTORESOULT branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	// 对返回的图片进行操作.
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			if (photo != null) {
				toux.setImageBitmap(photo);
				photoPath = tempFile.getAbsolutePath();
			}
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] photodata = baos.toByteArray();
				System.out.println(photodata.toString());
			} catch (Exception e) {
				e.getStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 将图片保存到本地文件并上传
	private void SavePicInLocal(Bitmap bitmap) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;

		try {
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality 100 has no effect; the encoded bytes are what gets
			// written to tempFile.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] photodata = baos.toByteArray();

			fos = new FileOutputStream(tempFile);
			bos = new BufferedOutputStream(fos);
			bos.write(photodata);
			bos.flush(); // 上传前写完文件

			// photoPath must point at the written file before uploadFile, which sends whatever
			// path photoPath holds.
			photoPath = tempFile.getAbsolutePath();
			uploadFile();

			System.out.println("photoPath=======================" + photoPath);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try so a failure closing one still lets the others
			// close; closing bos also closes fos, and the later fos.close has no further effect.
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 上传头像 */
	private void uploadFile() {
		System.out.println("这里执行了么？");
		// No extra form fields are sent.
		Map<String, String> params = new HashMap<String, String>();
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// This fragment becomes the singleton's listener each time an upload starts; its three
		// callbacks below are empty, so progress and result change nothing on screen.
		uploadUtil.setOnUploadProcessListener(SettingFragment.this);
		// 把用户id传递到后台服务器
		String connectURL = httpUrl.Upload_url + "?id=" + AriclassDataPersistence.loginUserInfo.getId();
		// Sends the file at photoPath as the form part named file.
		uploadUtil.uploadFile(photoPath, "file", connectURL, params);
	}

	public void onUploadDone(int responseCode, String message) {
	}

	public void onUploadProcess(int uploadSize) {
	}

	public void initUpload(int fileSize) {
	}

	// 列表刷新
	public void onRefresh() {
		// Reset so the next response rebuilds the adapter from scratch instead of appending.
		data = 10;
		KVhttp();
		// The indicators stop right away, before the request made by KVhttp has answered.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Requests the current data count; the append happens in geneItems when the response
		// arrives.
		KVhttp();
	}

	private void onLoad() {
		// Ends both pull indicators and stamps the refresh time with 刚刚, meaning just now.
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}

	private void geneItems() {

		// Appends only courses from index data - 10 to the end of the new response: with data 20
		// and 20 courses, indices 10 to 19; with 15 courses, indices 10 to 14.
		for (int i = data - 10; i < AriclassDataPersistence.homeinfo
				.getCourses().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("touxiang", httpUrl.Icon
					+ AriclassDataPersistence.homeinfo.getCourses().get(i)
							.getImgUrl());
			map.put("title",
					AriclassDataPersistence.homeinfo.getCourses().get(i)
							.getTitle());
			map.put("xingji",
					AriclassDataPersistence.homeinfo.getCourses().get(i)
							.getStatus());
			map.put("chexing", AriclassDataPersistence.homeinfo.getCourses()
					.get(i).getCourseTime());
			map.put("chepai",
					"讲者:"
							+ AriclassDataPersistence.homeinfo.getCourses()
									.get(i).getSpeakers());
			listItems.add(map);
		}

		// The adapter holds the same list, so notifying it is enough to show the new rows.
		listViewAdapter.notifyDataSetChanged();
		onLoad();

		// Raised after the append, since the loop above starts at the old data - 10.
		data += 10;

	}
}
