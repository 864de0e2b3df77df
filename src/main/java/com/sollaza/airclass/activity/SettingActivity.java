/*
 * Runs the member-centre screen: a header with the signed-in user's name, points and avatar, three
 * shortcut buttons to other screens, and under it a pull-to-refresh list of courses loaded from
 * the server. User data is read from AriclassDataPersistence.loginUserInfo, and each course
 * response is stored in the static AriclassDataPersistence.homeinfo before list rows are built
 * from it. A new avatar is chosen from the camera or gallery through a bottom dialog, cropped by
 * another activity, and sent by uploadFile; the steps are chained through onActivityResult request
 * codes. The counter data sets how many courses each request asks for and whether a response
 * rebuilds the list or is appended to it. The logout button asks for confirmation, calls the
 * server, and on success clears the stored id and closes the screen.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.sollaza.ariclass.pattern.SysApplication;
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
 * Implements UploadUtil's listener so uploadFile can register this activity, and XXXListView's
 * listener so the list calls onRefresh and onLoadMore.
 */
public class SettingActivity extends Activity implements
		UploadUtil.OnUploadProcessListener, XXXListView.IXListViewListener {

	/**
	 * The three upload callbacks have empty bodies, so the screen shows no upload progress or
	 * result.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {

	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

	/**
	 * Built once, when the activity object is created, so every save in this instance goes to the
	 * same file, named by the pattern in getPhotoFileName.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());

	/**
	 * w1 is the display width from the WindowManager; w is w1 passed through Px2Dp, minus 70,
	 * divided by three, then passed through Dp2Px, and it sets both sides of three square header
	 * buttons, for example Dp2Px of 96.67 when Px2Dp gives 360.
	 */
	int w, w1;
	ImageView toux;
	/**
	 * Path of the file uploadFile sends; each caller sets it just before calling uploadFile.
	 */
	String photoPath;
	WindowManager wm;
	private View header;
	RelativeLayout.LayoutParams layoutParams;

	/**
	 * Shared with the logout handler, which assigns and commits it.
	 */
	SharedPreferences.Editor edit;
	SharedPreferences settings;

	LoginBean bean = new LoginBean();
	Typeface fontFace;

	/**
	 * Order matters: the list must exist and have its header added before init looks up views
	 * inside the header, and pictureDialog must be built before the avatar click listener can show
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the Android framework rejects window feature
		// requests after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_member_center);
		settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		fontFace = MyApplication.fontFace;
		wm = getWindowManager();
		w1 = wm.getDefaultDisplay().getWidth();
		w = AirclassApp.Dp2Px(this,
				(AirclassApp.Px2Dp(this, w1) - 70) / (float) 3.0);
		header = LayoutInflater.from(this).inflate(
				R.layout.viewpager_heard, null);
		// The header is added here, before init sets any adapter on the list.
		list = (XXXListView) this.findViewById(R.id.list);
		list.addHeaderView(header);
		Prompt.jiazai(this, "数据加载中...");
		pictureDialog();
		init();
	}

	/**
	 * The quoted IMG is literal text in the pattern, so the name is IMG_ followed by date and time
	 * digits and ".jpg".
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Rewrites name and points from loginUserInfo each time the screen comes back to the front, so
	 * a change made while another activity was on top is shown; it relies on init having set both
	 * TextViews during onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		medetail_name.setTypeface(fontFace);
		medetail_integral.setTypeface(fontFace);
		medetail_name.setText(Html.fromHtml("尊敬的<font color=#840073>"
				+ AriclassDataPersistence.loginUserInfo.getName()
				+ "</font>,您好!"));
		medetail_integral.setText(Html.fromHtml("您的当前积分:<font color=#840073>"
				+ AriclassDataPersistence.loginUserInfo.getIntegral()
				+ "</font>分"));
	}

	/**
	 * Wires the title bar, the header and the course list, then starts the first course request;
	 * it reads header views, so it must run after the header is inflated.
	 */
	private void init() {

		TextView tv_heard_title = (TextView) this
				.findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("会员中心");
		tv_heard_title.setTypeface(fontFace);
		Button registration = (Button) this.findViewById(R.id.registration);
		registration.setVisibility(View.VISIBLE);
		registration.setText("注销用户");
		registration.setTypeface(fontFace);
		// Logout takes a confirmation dialog; on confirm, with no active network it opens
		// NetworkActivity, otherwise it sends a GET of httpUrl.zhuxiao plus the user id with a 60
		// second timeout.
		registration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						SettingActivity.this);
				dialog.setTitle("温馨提示！").setMessage("您确定要注销当前用户么？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								// getActiveNetworkInfo returns null when no network is connected,
								// which is the only case that goes to NetworkActivity.
								if (cwjManager.getActiveNetworkInfo() != null) {
									Prompt.jiazai(SettingActivity.this, "加载中...");
									AsyncHttpClient client = new AsyncHttpClient();
									client.setTimeout(60 * 1000);
									RequestParams params = new RequestParams();
									client.get(
											httpUrl.zhuxiao
													+ AriclassDataPersistence.loginUserInfo
															.getId(),
											params,
											new AirclassJsonHttpResponseHandler() {
												@Override
												public void onSuccess(
														String jsonData) {
													JSONObject arr;
													try {
														arr = new JSONObject(
																jsonData);
														if (arr.getString("status")
																.equals("200")) {
															// Only a "status" of "200" changes anything; any
															// other status leaves the screen open, and a reply
															// that isn't JSON is only printed.
															SharedPreferences settings = getSharedPreferences(
																	"userInfo",
																	MODE_PRIVATE);
															edit = settings
																	.edit();
															edit.putString("id",
																	"");
															// Blanks the stored id and writes "6" under
															// zhuxiaoorzhuce.
															edit.putString("zhuxiaoorzhuce", "6");
															// commit writes the preferences synchronously, so
															// they are saved before the screen finishes.
															edit.commit();
															SettingActivity.this
																	.finish();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

												public void onFailures() {
													Prompt.Toast(
															SettingActivity.this,
															"数据请求超时,请检查当前网络状况!");
												};
											});
								} else {
									Intent intent = new Intent(
											SettingActivity.this,
											NetworkActivity.class);
									startActivity(intent);
								}
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// With cancelling off, the back key doesn't close the dialog; only its two buttons
				// do.
				dialog.setCancelable(false);
				dialog.create().show();
			}
		});

		ImageButton drawer = (ImageButton) this.findViewById(R.id.drawer);
		drawer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		medetail_name = (TextView) header.findViewById(R.id.medetail_name);
		medetail_integral = (TextView) header
				.findViewById(R.id.medetail_integral);
		toux = (ImageView) header.findViewById(R.id.toux);

		// Name and points are filled, and the avatar is requested, only when the stored name isn't
		// empty.
		if (!AriclassDataPersistence.loginUserInfo.getName().equals("")) {
			medetail_name.setText(Html.fromHtml("尊敬的<font color=#840073>"
					+ AriclassDataPersistence.loginUserInfo.getName()
					+ "</font>,您好!"));
			medetail_integral.setText(Html
					.fromHtml("您的当前积分:<font color=#840073>"
							+ AriclassDataPersistence.loginUserInfo
									.getIntegral() + "</font>分"));
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			client.get(
					httpUrl.img
							+ AriclassDataPersistence.loginUserInfo.getId(),
					params, new AirclassJsonHttpResponseHandler() {
						@Override
						public void onSuccess(String jsonData) {
							JSONObject arr;
							try {
								arr = new JSONObject(jsonData);
								// A reply without an imgUrl key makes getString throw
								// JSONException, which is caught and printed; on success the image
								// is loaded from httpUrl.Icon plus imgUrl and cached in memory and
								// on disk.
								if (arr.getString("status").equals("200")
										&& arr.getString("imgUrl") != null) {
									ImageLoader.getInstance().displayImage(
											httpUrl.Icon
													+ arr.getString("imgUrl"),
											toux,
											new DisplayImageOptions.Builder()
													.cacheInMemory(true)
													.cacheOnDisc(true).build(),
											new AnimateFirstDisplayListener());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

		// Opening the avatar shows the picture dialog, then its window is stretched to full width
		// and sized to its content.
		toux.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureDialog.show();
				pictureDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			}
		});
		ImageButton myexchange = (ImageButton) header
				.findViewById(R.id.myexchange);
		// Square w by w cells keep the three shortcut buttons the same size across screen widths.
		myexchange.setLayoutParams(new LinearLayout.LayoutParams(w, w));
		myexchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						MyPointActivity.class);
				startActivity(intent);
			}
		});
		// 个人详情
		ImageButton medetail = (ImageButton) header.findViewById(R.id.medetail);
		medetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						MeDetailActivity.class);
				startActivity(intent);

			}
		});
		// 我的礼品
		ImageButton present = (ImageButton) header.findViewById(R.id.present);
		present.setLayoutParams(new LinearLayout.LayoutParams(w, w));
		present.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						MygiftActivity.class);
				startActivity(intent);

			}
		});
		// 礼品兑换
		ImageButton exchange = (ImageButton) header.findViewById(R.id.exchange);
		exchange.setLayoutParams(new LinearLayout.LayoutParams(w, w));
		exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						ExchangeGiftActivity.class);
				startActivity(intent);

			}
		});

		// Pull-to-load is enabled here and this activity becomes the listener, so pulls reach
		// onRefresh and onLoadMore.
		list = (XXXListView) this.findViewById(R.id.list);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setFocusable(false);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Prompt.jiazai(SettingActivity.this, "加载中...");
				Intent intent = new Intent(SettingActivity.this,
						CourseDetailActivity.class);
				// position counts the rows above the courses, and two are subtracted: position 2
				// opens course 0, the first row of the adapter.
				intent.putExtra("id", AriclassDataPersistence.homeinfo
						.getCourses().get(position - 2).getId());
				startActivity(intent);
				Prompt.cloase();

			}
		});
		// First request with data at 10, so its reply builds a new adapter.
		KVhttp();

	}

	/**
	 * Sends a GET of httpUrl.KV1_url with the current count appended and a 60 second timeout,
	 * parses the whole reply into a KvBean with Jackson, and stores it as the shared homeinfo.
	 */
	private void KVhttp() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60 * 1000);
		RequestParams params = new RequestParams();
		client.get(httpUrl.KV1_url + data, params,
				new AirclassJsonHttpResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						ObjectMapper mapper = new ObjectMapper();
						try {
							KvBean bean = mapper.readValue(jsonData,
									new TypeReference<KvBean>() {
									});
							AriclassDataPersistence.homeinfo = bean;
							// Example: the first call runs with data 10, builds a new adapter and
							// getListItems raises data to 20; a later onLoadMore sends 20, takes
							// this branch, appends from index 10 and raises data to 30.
							if (data > 10) {
								geneItems();
							} else {
								listViewAdapter = new ListViewAdapter(
										SettingActivity.this, getListItems());
								list.setAdapter(listViewAdapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A reply that can't be parsed stops both list indicators and shows
							// the same toast as a failed request.
							onLoad();
							Prompt.Toast(SettingActivity.this, "数据请求超时,请检查您的当前网络！");
						}
					}

					public void onFailures() {
						Prompt.Toast(SettingActivity.this, "数据请求超时,请检查您的当前网络！");
						onLoad();
					};
				});
	}

	/**
	 * A view-holder adapter over the row maps; getItem and getItemId return fixed values, so row
	 * clicks look courses up by position.
	 */
	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater listContainer; // 视图容器
		private List<Map<String, Object>> listItems; // 数据集合

		/**
		 * Keeps the list it is given, so rows appended to that same list later show up after
		 * notifyDataSetChanged.
		 */
		public ListViewAdapter(Context context,
				List<Map<String, Object>> listItems) {
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * ListView Item设置
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 自定义视图
			ListItemView listItemView = null;

			// Inflates and sets fonts and image size only for a new row; a recycled row keeps them
			// and gets its holder back from the tag.
			if (convertView == null) {
				listItemView = new ListItemView();

				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(
						R.layout.curriculum_list_item, null);

				// 获取控件对象
				listItemView.title = (TextView) convertView
						.findViewById(R.id.title); // 课程标题
				listItemView.xingji = (TextView) convertView
						.findViewById(R.id.xingji);// 状态
				listItemView.chexing = (TextView) convertView
						.findViewById(R.id.chexing); // 上课时间
				listItemView.chepai = (TextView) convertView
						.findViewById(R.id.chepai); // 上课讲者
				listItemView.touxiang = (ImageView) convertView
						.findViewById(R.id.sijitx); // 课程图片

				listItemView.title.setTypeface(fontFace);
				listItemView.xingji.setTypeface(fontFace);
				listItemView.chexing.setTypeface(fontFace);
				listItemView.chepai.setTypeface(fontFace);
				// The course image is given a fixed 130 by 77 dp size through Dp2Px.
				listItemView.touxiang.setLayoutParams(new LinearLayout.LayoutParams(
						AirclassApp.Dp2Px(SettingActivity.this, 130), AirclassApp.Dp2Px(SettingActivity.this,
										77)));
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// 设置文字和图片
			listItemView.title
					.setText((String) listItems.get(position).get("title"));
			listItemView.chexing.setText((String) listItems.get(position).get(
					"chexing"));
			listItemView.chepai.setText((String) listItems.get(position).get(
					"chepai"));
			// An empty image URL or a failed load shows the classbgdault drawable; loaded images
			// are cached in memory and on disk.
			ImageLoader.getInstance().displayImage(
					(String) listItems.get(position).get("touxiang"),
					listItemView.touxiang,
					new DisplayImageOptions.Builder().showImageForEmptyUri(
							R.drawable.classbgdault).showImageOnFail(
							R.drawable.classbgdault).cacheInMemory(true)
							.cacheOnDisc(true).build(),
					new AnimateFirstDisplayListener());

			return convertView;
		}

		public final class ListItemView { // 自定义控件集合
			public ImageView touxiang;
			public TextView title, xingji, chexing, chepai;
		}

	}

	/**
	 * The list is static, so it outlives this activity instance and is shared by any other
	 * instance of it.
	 */
	public static List<Map<String, Object>> listItems;
	XXXListView list;
	/**
	 * Set by KVhttp on a first or refreshed load; geneItems notifies it after appending rows.
	 */
	public ListViewAdapter listViewAdapter; // 自定义适配器

	/**
	 * Replaces the static listItems with a fresh list holding one map per course in homeinfo, with
	 * the image address prefixed by httpUrl.Icon and the speaker text prefixed by a label.
	 */
	private List<Map<String, Object>> getListItems() {
		listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < AriclassDataPersistence.homeinfo.getCourses()
				.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("touxiang",
					httpUrl.Icon
							+ AriclassDataPersistence.homeinfo.getCourses()
									.get(i).getImgUrl());
			map.put("title", AriclassDataPersistence.homeinfo.getCourses()
					.get(i).getTitle());
			map.put("xingji", AriclassDataPersistence.homeinfo.getCourses()
					.get(i).getStatus());
			map.put("chexing", AriclassDataPersistence.homeinfo.getCourses()
					.get(i).getCourseTime());
			map.put(
					"chepai",
					"讲者:"
							+ AriclassDataPersistence.homeinfo.getCourses()
									.get(i).getSpeakers());
			listItems.add(map);
		}
		// Raises the count by ten whatever the number of courses returned, so the next request
		// asks for ten more.
		data += 10;
		return listItems;
	}

	TextView medetail_name, medetail_integral;
	Dialog pictureDialog;

	/**
	 * Builds the bottom dialog once: the camera button asks for a photo written to temp.jpg, the
	 * gallery button asks for a picked and cropped image, and cancel only closes the dialog.
	 */
	public void pictureDialog() {
		View pictureView = LayoutInflater.from(this).inflate(
				R.layout.takepicture_dialog, null);
		Button takePictureBtn = (Button) pictureView
				.findViewById(R.id.take_picture);
		Button allPicture = (Button) pictureView.findViewById(R.id.all_picture);
		Button cancle = (Button) pictureView.findViewById(R.id.cancle);
		takePictureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With EXTRA_OUTPUT the camera writes the full photo to temp.jpg, which
				// onActivityResult reads for request code PHOTOHRAPH.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, PHOTOHRAPH);
				pictureDialog.dismiss();
			}
		});
		allPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inten = new Intent(Intent.ACTION_GET_CONTENT, null);
				inten.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				inten.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "temp.jpg")));
				// Asks the gallery picker to crop to a 1:1 square of 124x124 and write it to
				// temp.jpg. The PHOTOZOOM branch reads that file when the result gives no picture address.
				inten.putExtra("crop", "true");
				inten.putExtra("aspectX", 1);
				inten.putExtra("aspectY", 1);
				inten.putExtra("outputX", 124);
				inten.putExtra("outputY", 124); 
				startActivityForResult(inten, PHOTOZOOM);
				pictureDialog.dismiss();
			}
		});

		// Not cancellable, so only its buttons close it; it slides in with the AlterDialogAnima
		// style and sits at the bottom.
		if (pictureView != null) {
			pictureDialog = new Dialog(this, R.style.mydialog);
			pictureDialog.setContentView(pictureView);
			pictureDialog.setCancelable(false);
			Window localWindow = pictureDialog.getWindow();
			localWindow.setWindowAnimations(R.style.AlterDialogAnima);
			localWindow.setGravity(Gravity.BOTTOM);
		}
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureDialog.dismiss();
				
			}
		});
	}

	// 拍照
	public static final int NONE = 0;
	/**
	 * Request codes that tell onActivityResult which step finished: camera, gallery, then the crop
	 * result.
	 */
	public static final int PHOTOHRAPH = 1;

	// 照片
	public static final int PHOTOZOOM = 2;// 裁减

	/**
	 * 图片mimetype
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PHOTORESOULT = 3;// 结果

	/**
	 * Chains the picture flow: a camera photo goes to the crop screen, a gallery reply is cropped
	 * or used as it is, and the crop result is shown and saved.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled camera, gallery or crop screen returns here with nothing changed.
		if (resultCode == RESULT_CANCELED)
			return;
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture)); // 读取相机的缓存图片并进行裁剪
		}

		// The camera branch sits above this check because its photo is read from temp.jpg, not
		// from the reply Intent.
		if (data == null)
			return;
		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			if (data.getData() != null) { // 相册给回图片地址时先裁剪
				startPhotoZoom(data.getData());
				return;
			}
			// With no picture address in the reply, the gallery's crop output in temp.jpg is
			// decoded, shown and uploaded as it is.
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			photoPath = picture.getPath();

			Bitmap bmp = BitmapFactory.decodeFile(picture.getPath());
			toux.setImageBitmap(bmp);
			uploadFile();
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			// The crop screen returns its bitmap in the "data" extra, because startPhotoZoom asks
			// for return-data; it is shown and then passed to SavePicInLocal for writing and
			// upload.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				System.out.println("看卡是什么东西呢？？"
						+ Bitmap.CompressFormat.JPEG.toString());
				toux.setImageBitmap(photo);
				SavePicInLocal(photo);
			}
		}


	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Starts a crop activity on the given image for a 1:1 square of 64 by 64; the result comes
		// back under request code PHOTORESOULT.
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
		// Asks the crop screen to put the bitmap in the reply Intent instead of writing a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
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
				try {
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 本地保存修改图片
	 * 
	 * @param bitmap
	 */

	private void SavePicInLocal(Bitmap bitmap) {
		// Encodes the bitmap as PNG, writes it to tempFile and uploads it; upload runs inside the
		// try, so a failed write skips it, and each stream is closed in its own try so one failed
		// close doesn't stop the others.
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] photodata = baos.toByteArray();
			fos = new FileOutputStream(tempFile);
			bos = new BufferedOutputStream(fos);
			bos.write(photodata);
			bos.flush(); // 上传前写完文件
			photoPath = tempFile.getAbsolutePath();
			uploadFile();
			System.out.println("photoPath=======================" + photoPath);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Registers this activity on the UploadUtil instance, then sends photoPath as the "file" field
	 * to httpUrl.Upload_url with the user id as query parameter and no other fields.
	 */
	private void uploadFile() {
		System.out.println("这里执行了么？");
		Map<String, String> params = new HashMap<String, String>();
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		String connectURL = httpUrl.Upload_url + "?id="
				+ AriclassDataPersistence.loginUserInfo.getId();
		uploadUtil.uploadFile(photoPath, "file", connectURL, params);
	}

	/**
	 * Count of courses requested; it starts at 10, rises by ten after each load, and a value above
	 * 10 makes KVhttp append rows.
	 */
	private int data = 10;

	// 刷新
	@Override
	public void onRefresh() {
		// Back to 10 so the next reply rebuilds the adapter from the start instead of appending.
		data = 10;
		KVhttp();
		onLoad();
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Requests with the current count, so the reply is appended by geneItems.
		KVhttp();
	}

	/**
	 * 停止刷新，重置
	 */
	private void onLoad() {
		// Ends both list indicators and sets the refresh-time label.
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}

	/**
	 * Appends courses from index data minus 10 to the end of homeinfo onto the shared listItems,
	 * taking earlier courses as already shown; example: with data 20 and 20 courses in the reply,
	 * indexes 10 to 19 are added and data becomes 30.
	 */
	private void geneItems() {
		for (int i = data - 10; i < AriclassDataPersistence.homeinfo
				.getCourses().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("touxiang",
					httpUrl.Icon
							+ AriclassDataPersistence.homeinfo.getCourses()
									.get(i).getImgUrl());
			map.put("title", AriclassDataPersistence.homeinfo.getCourses()
					.get(i).getTitle());
			map.put("xingji", AriclassDataPersistence.homeinfo.getCourses()
					.get(i).getStatus());
			map.put("chexing", AriclassDataPersistence.homeinfo.getCourses()
					.get(i).getCourseTime());
			map.put(
					"chepai",
					"讲者:"
							+ AriclassDataPersistence.homeinfo.getCourses()
									.get(i).getSpeakers());
			listItems.add(map);
		}
		listViewAdapter.notifyDataSetChanged();
		onLoad();
		data = data + 10;
	}

}
