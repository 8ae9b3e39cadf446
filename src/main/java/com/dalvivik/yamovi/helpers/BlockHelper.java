/*
 * Builds the Android views for one content page from a ContentData object, one block per Generate
 * method. Each method returns a layout inflated and filled from the data, or a plain empty View
 * when the helper lacks its context, parent or data, or when the field the block needs is empty,
 * so a caller can add the result without a null check. Layouts are inflated against the shared
 * parent for layout parameters but are not attached to it. Buttons are wired to intents that open
 * maps, the calendar editor or a purchase link. The description block turns the HTML description
 * into a stack of text, heading, image and buy-button views.
 */
package com.dalvivik.yamovi.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivik.yamovi.R;
import com.dalvivik.yamovi.YamoviApplication;
import com.dalvivik.yamovi.data.ContentData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public class BlockHelper {

	private static int RES_BLOCK_TITLE_LAYOUT = R.layout.block_title;
	private static int RES_BLOCK_SUBTITLE_LAYOUT = R.layout.block_subtitle;
	private static int RES_BLOCK_AGENDA_INFO_LAYOUT = R.layout.block_agenda_info;
	private static int RES_BLOCK_DESCRIPTION_LAYOUT = R.layout.block_description;
	private static int RES_BLOCK_DESCRIPTION_P_LAYOUT = R.layout.block_description_p;
	private static int RES_BLOCK_DESCRIPTION_H3_LAYOUT = R.layout.block_description_h3;
	private static int RES_BLOCK_DESCRIPTION_IMAGE_LAYOUT = R.layout.block_description_image;
	private static int RES_BLOCK_ACTIONS_LAYOUT = R.layout.block_actions;
	private static int RES_BLOCK_CHILDREN_LAYOUT = R.layout.block_children;

	protected Activity _context = null;
	/**
	 * Static, so every new BlockHelper replaces the parent used for inflation by all instances,
	 * including older ones.
	 */
	private static ViewGroup _view = null;
	protected ContentData _data = null;
	
	/**
	 * Holds the last buy link found by GenerateDescriptionBlock; each buy button captures its own
	 * copy when it is created.
	 */
	protected String _buyUrl;

	public BlockHelper(Activity context, ViewGroup view, ContentData data) {
		_context = context;
		_view = view;
		_data = data;
	}

	public View GenerateTitleBlock() {

		View resultView = new View(_context);

		if (IsUsable()) {
			if (!_data.getTitle().equals("")) {
				LayoutInflater inflater = _context.getLayoutInflater();
				// Passing the parent with attachToRoot false gives the view the parent's layout
				// parameters without adding it; the caller adds it.
				TextView titleView = (TextView) inflater.inflate(RES_BLOCK_TITLE_LAYOUT, _view, false);
				// The title is upper-cased with the application's locale, so the letters follow
				// that language's case rules.
				titleView.setText(_data.getTitle().toUpperCase(YamoviApplication.getLocale()));
				if (YamoviApplication.getContentTypeface() != null) {
					titleView.setTypeface(YamoviApplication.getContentTypeface());
				}
				resultView = titleView;				
			}
		}

		return resultView;

	}

	public View GenerateSubtitleBlock() {

		View resultView = new View(_context);

		if (IsUsable()) {
			if ((_data.getSubtitle() != null) && !_data.getSubtitle().equals("")) {
				LayoutInflater inflater = _context.getLayoutInflater();
				TextView subtitleView = (TextView) inflater.inflate(RES_BLOCK_SUBTITLE_LAYOUT, _view, false);
				// The subtitle may contain HTML markup, which Html.fromHtml renders as styled
				// text.
				subtitleView.setText(Html.fromHtml(_data.getSubtitle()));
				if (YamoviApplication.getContentTypeface() != null) {
					subtitleView.setTypeface(YamoviApplication.getContentTypeface());
				}
				resultView = subtitleView;				
			}
		}

		return resultView;

	}

	public View GenerateAgendaInfoBlock() {

		View resultView = new View(_context);

		if (IsUsable()) {
			if (_data.getDateStart() != null) {
				LayoutInflater inflater = _context.getLayoutInflater();
				ViewGroup holderView = (ViewGroup) inflater.inflate(RES_BLOCK_AGENDA_INFO_LAYOUT, _view, false);
				TextView tvFromDate = (TextView) holderView.findViewById(R.id.tvFromDate);
				TextView tvToDate = (TextView) holderView.findViewById(R.id.tvToDate);
				TextView tvAddress = (TextView) holderView.findViewById(R.id.tvAddress);
				// One formatter built from a string resource serves both dates; each line is a
				// resource label followed by the formatted date.
				SimpleDateFormat headFormat = new SimpleDateFormat(_context.getResources().getString(R.string.agendainfo_date_format), YamoviApplication.getLocale());
				tvFromDate.setText(_context.getResources().getString(R.string.agendainfo_date_start) + headFormat.format(_data.getDateStart()));
				tvToDate.setText(_context.getResources().getString(R.string.agendainfo_date_end) + headFormat.format(_data.getDateEnd()));
				// The address line keeps its layout default when there is no address to show.
				if (_data.getAddressToShow() != null && !_data.getAddressToShow().equals("")) {
					tvAddress.setText(_context.getResources().getString(R.string.agendainfo_address) + _data.getAddressToShow());
				}
				if (YamoviApplication.getContentTypeface() != null) {
					tvFromDate.setTypeface(YamoviApplication.getContentTypeface());
					tvToDate.setTypeface(YamoviApplication.getContentTypeface());
					tvAddress.setTypeface(YamoviApplication.getContentTypeface());
				}
				resultView = holderView;				
			}
		}

		return resultView;

	}

	public void GenerateHowToArriveBlock() {

	}

	public void GenerateAddToCalendarBlock() {

	}

	public View GenerateActionsBlock() {

		View resultView = new View(_context);

		if (IsUsable()) {
			LayoutInflater inflater = _context.getLayoutInflater();
			ViewGroup holderView = (ViewGroup) inflater.inflate(RES_BLOCK_ACTIONS_LAYOUT, _view, false);
			Button btnHowToArrive = (Button) holderView.findViewById(R.id.btnHowToArrive);
			Button btnAddToCalendar = (Button) holderView.findViewById(R.id.btnAddToCalendar);
			// The directions button is hidden when there is no address, and the calendar button is
			// hidden when no start date is set.
			if (_data.getAddress().equals("")) {
				btnHowToArrive.setVisibility(View.GONE);
			}
			YamoviApplication.Logd("START DATE:" + _data.getDateStart());
			if (!_data.isDateStartSet()) {
				btnAddToCalendar.setVisibility(View.GONE);
			}
			btnHowToArrive.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					String uriString = "";
					if (_data.hasGeo()) {
						// With coordinates, a Google Maps URL carries the destination and a
						// labelled pin; Locale.US keeps the decimal point, so a latitude of 40.5
						// prints as "40.500000" and not "40,500000" in locales that use a comma.
						uriString = String.format(Locale.US, "http://maps.google.com/maps?daddr=%s@%f,%f&q=loc:%f,%f+(%s)", Uri.encode(_data.getAddressToShow()), _data.getLatitude(),
								_data.getLongitude(), _data.getLatitude(), _data.getLongitude(), Uri.encode(_data.getAddressToShow()));
						YamoviApplication.Logd("URI: " + uriString);
					} else {
						// Without coordinates, a geo: URI searches for the encoded address text
						// instead.
						uriString = String.format("geo:0,0?q=%s", Uri.encode(_data.getAddress()));
					}

					Uri uri = Uri.parse(uriString);

					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					_context.startActivity(intent);
				}
			});

			btnAddToCalendar.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Opens the calendar editor prefilled with the start and end times in epoch
					// milliseconds, the title and the displayed address.
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");
					intent.putExtra("beginTime", _data.getDateStart().getTime());
					intent.putExtra("endTime", _data.getDateEnd().getTime());
					intent.putExtra("title", _data.getTitle());
					intent.putExtra("eventLocation", _data.getAddressToShow());
					_context.startActivity(intent);
				}
			});

			if (YamoviApplication.getContentTypeface() != null) {
				btnHowToArrive.setTypeface(YamoviApplication.getContentTypeface());
				btnAddToCalendar.setTypeface(YamoviApplication.getContentTypeface());
			}

			resultView = holderView;				
		}

		return resultView;

	}

	public View GenerateDescriptionBlock() {

		View resultView = new View(_context);

 		// Reset on each call. Each buy button keeps the link found for it.
 		_buyUrl = null;
		
		if (IsUsable() && _data.getDescription() != null) {

			YamoviApplication.Logd(BlockHelper.class + " GenerateDescriptionBlock: " + _data.getDescription());

			Document doc = Jsoup.parse(_data.getDescription());
			if (doc != null) {
				List<Element> elements = doc.body().children();
				if (elements != null && elements.size() > 0) {
					LayoutInflater inflater = _context.getLayoutInflater();
					ViewGroup holderView = (ViewGroup) inflater.inflate(RES_BLOCK_DESCRIPTION_LAYOUT, _view, false);

					// A description wrapped in one outer div is unwrapped, so that div's children
					// are walked as the top-level blocks.
					if ((elements.size() == 1) && (elements.get(0).tag() == Tag.valueOf("div"))) {
						Element divElement = elements.get(0);
						elements = divElement.children();
					}

					for (Element element : elements) {

						// A div whose first child is a paragraph is replaced by that paragraph;
						// any later children of that div are not rendered.
						if (element.tag() == Tag.valueOf("div")) {
							if (element.children().size() > 0 && element.child(0).tag() == Tag.valueOf("p")) {
								element = element.child(0);
							}
						}

						if (element.tag() == Tag.valueOf("p")) {

							String imageUrl = "";

							String text = element.html();
							// Image marker comment: the third colon-separated field is a path on the host
							if (text.startsWith("<!--ymvr")) {
								// Once the comment delimiters are removed, only a marker with
								// exactly three fields yields an image: "ymvr:x:/img/a.jpg" gives
								// HOST + "/img/a.jpg", and any other field count gives no image.
								text = text.replace("<!--", "").replace("-->", "").trim();
								String[] textArray = text.split(":");
								if (textArray.length == 3) {
									imageUrl = YamoviApplication.HOST + textArray[2];
								}
							} else {
								// Otherwise, a paragraph whose first child is an img element is
								// shown as that image, using its src exactly as given.
								if (element.children() != null && element.children().size() > 0) {
									Element imageElement = element.child(0);
									if (imageElement.tag() == Tag.valueOf("img")) {
										imageUrl = imageElement.attr("src");
									}
								}
							}

							if (!imageUrl.equals("")) {
								ImageView ivImage = (ImageView) inflater.inflate(RES_BLOCK_DESCRIPTION_IMAGE_LAYOUT, holderView, false);
								// The shared image loader fills the inflated ImageView from the
								// URL.
								YamoviApplication.getImageLoader().displayImage(imageUrl, ivImage);
								holderView.addView(ivImage);
							} else {
								// A paragraph whose text is empty once non-breaking spaces are
								// removed produces no view.
								if (!element.text().replace("\u00a0", "").equals("")) {
									
									boolean isBuyButton = false;
									// A paragraph becomes a buy button only when its sole child
									// element is a link with class "buy" and a non-empty href.
									if (element.children() != null && element.children().size() == 1 && element.children().get(0).tag() == Tag.valueOf("a")) {
										YamoviApplication.Logd("BlockHelper > Element: "+element.children().get(0));
										if (element.children().get(0).attr("class").equals("buy")) {
											String buyUrl = element.children().get(0).attr("href");
											if (buyUrl!=null && !buyUrl.equals("")) {
												isBuyButton = true;
												_buyUrl = buyUrl;
											}
										}
									}
									
									if (isBuyButton) {
										// Copying the link into a final local lets the click
										// listener keep this button's link even when a later
										// paragraph overwrites _buyUrl.
										final String buttonUrl = _buyUrl;
										// The actions layout is reused here: its directions button
										// is relabelled as the buy button and its calendar button
										// is hidden.
										ViewGroup btnHolderView = (ViewGroup) inflater.inflate(RES_BLOCK_ACTIONS_LAYOUT, _view, false);
										Button btnBuy = (Button) btnHolderView.findViewById(R.id.btnHowToArrive);
										Button btnAddToCalendar = (Button) btnHolderView.findViewById(R.id.btnAddToCalendar);
										btnAddToCalendar.setVisibility(View.GONE);
										btnBuy.setText(R.string.buy);
										btnBuy.setOnClickListener(new Button.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (buttonUrl != null) {
													Uri uri = Uri.parse(buttonUrl);
													Intent intent = new Intent(Intent.ACTION_VIEW, uri);
													_context.startActivity(intent);
												}
											}
										});
										if (YamoviApplication.getContentTypeface() != null) {
											btnBuy.setTypeface(YamoviApplication.getContentTypeface());
										}
										holderView.addView(btnHolderView);
									} else {									
										TextView tvP = (TextView) inflater.inflate(RES_BLOCK_DESCRIPTION_P_LAYOUT, holderView, false);
										// Plain paragraphs keep inline HTML such as bold text or
										// links through Html.fromHtml.
										tvP.setText(Html.fromHtml(element.html()));
										if (YamoviApplication.getContentTypeface() != null) {
											tvP.setTypeface(YamoviApplication.getContentTypeface());
										}
										holderView.addView(tvP);
									} 
								}
							}

						} else if (element.tag() == Tag.valueOf("h3")) {
							if (!element.text().replace("\u00a0", "").equals("")) {
								TextView tvH3 = (TextView) inflater.inflate(RES_BLOCK_DESCRIPTION_H3_LAYOUT, holderView, false);
								// "&nbsp;" entities are stripped from the heading markup before it
								// is rendered.
								tvH3.setText(Html.fromHtml(element.html().replace("&nbsp;", "")));
								if (YamoviApplication.getContentTypeface() != null) {
									tvH3.setTypeface(YamoviApplication.getContentTypeface());
								}
								holderView.addView(tvH3);
							}
						} else if (element.tag() == Tag.valueOf("ul")) {
							// Each list entry becomes its own paragraph-style view; elements with
							// any other tag produce nothing.
							for (Element entry : element.children()) {
								if (!entry.text().replace("&nbsp;", "").equals("")) {
									TextView tvP = (TextView) inflater.inflate(RES_BLOCK_DESCRIPTION_P_LAYOUT, holderView, false);
									tvP.setText(Html.fromHtml(entry.html()));
									if (YamoviApplication.getContentTypeface() != null) {
										tvP.setTypeface(YamoviApplication.getContentTypeface());
									}
									holderView.addView(tvP);
								}
							}
						}

					}

					// The holder is returned even if no child produced a view, so a description
					// with only empty paragraphs yields an empty container.
					resultView = holderView;
				}
			}
		}

		return resultView;

	}

	public View GenerateChildrenBlock() {

		View resultView = new View(_context);

		if (IsUsable()) {
			// The children container is created only when the page has a title, and nothing is
			// added to it here.
			if (!_data.getTitle().equals("")) {
				LayoutInflater inflater = _context.getLayoutInflater();
				FrameLayout holderView = (FrameLayout) inflater.inflate(RES_BLOCK_CHILDREN_LAYOUT, _view, false);
				resultView = holderView;				
			}
		}

		return resultView;

	}

	public void GenerateMultimediaBlock() {

	}

	public void GenerateShareBlock() {

	}

	/**
	 * Every Generate method requires the context, the parent and the data to be set.
	 */
	private boolean IsUsable() {
		return ((_context != null) && (_view != null) && (_data != null));
	}

}
