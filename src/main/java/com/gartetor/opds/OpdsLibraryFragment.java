/*
 * Shows the saved OPDS libraries in a grid, backed by SqliteLibraryDao, whose last cell is an add
 * button. OpdsLibAdapter calls back into itemClick, removeLib, editItem and addLib, while the edit
 * toggle and the back key switch the adapter's edit mode. Adding a library first rejects a
 * malformed or already saved URL, then runs CheckOpdslibTask on it and shows a wait message
 * through the host activity. The returned library is added to the database and the grid only if
 * the check produced one.
 */
package com.gartetor.opds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragment;
import com.elnoren.util.Md5Util;
import com.gartetor.dao.SqliteLibraryDao;
import com.gartetor.document.OpdsLibraryInfo;
import com.gartetor.logic.CheckOpdslibTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.IReaderEx;
import com.gartetor.util.OpdsLibrariesManager;
import com.gartetor.util.StringHelper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;
import com.superlib.R;

import java.util.List;

/**
 * 书城中的OPDS书源：书源格子(最后一格为"添加")，点击打开书源，编辑模式下可删除书源或修改书源名称。
 * 添加书源时先检查地址是否为可用的OPDS目录，检查期间通过OnShowpbWaitListener显示等待。
 */
public class OpdsLibraryFragment extends DefaultFragment implements OpdsLibAdapter.OpdsListener, View.OnClickListener {

	/**
	 * Created in onCreateView and closed in onDestroyView, so it is usable only while the view
	 * exists.
	 */
	private SqliteLibraryDao libraryDao;
	private OpdsLibAdapter adapter;
	private TextView tvEdit;
	/**
	 * Set only when the host activity implements the interface; otherwise wait messages are
	 * skipped.
	 */
	private OnShowpbWaitListener pbWaitListener;
	/**
	 * Kept so onDestroyView can cancel a check that is still running.
	 */
	private CheckOpdslibTask checkTask;

	/**
	 * Implemented by the host activity to show or hide a wait indicator; msg is null when hiding.
	 */
	public interface OnShowpbWaitListener {
		void show(boolean show, String msg);
	}

	/**
	 * 在ScrollView中显示全部行的GridView
	 */
	public static class LibraryGridView extends GridView {
		public LibraryGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An AT_MOST spec with a very large height lets the grid measure all its rows instead
			// of scrolling inside a ScrollView. The value is shifted right by two because a
			// measure spec keeps its mode in the top two bits.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}

	public static OpdsLibraryFragment newInstance() {
		OpdsLibraryFragment fragment = new OpdsLibraryFragment();
		// An empty bundle is set, so getArguments on this fragment returns a bundle rather than
		// null.
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnShowpbWaitListener) {
			pbWaitListener = (OnShowpbWaitListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_opds_library, container, false);
		GridView gvLibrary = (GridView) view.findViewById(R.id.gvOpdsLibrary);
		tvEdit = (TextView) view.findViewById(R.id.tvOpdsEdit);
		tvEdit.setOnClickListener(this);

		libraryDao = new SqliteLibraryDao(getActivity());
		// Runs before loadLibraries, so whatever it stores is part of the first read.
		OpdsLibrariesManager.initOpdsLibraryData(getActivity(), libraryDao);
		adapter = new OpdsLibAdapter(getActivity(), loadLibraries());
		adapter.setOpdsListener(this);
		gvLibrary.setAdapter(adapter);
		return view;
	}

	private List<OpdsLibraryInfo> loadLibraries() {
		// Each call reads the database again and appends one null entry for the add cell, so the
		// list is one longer than the number of libraries and the adapter must treat null as the
		// add button.
		List<OpdsLibraryInfo> libraries = libraryDao.getAll();
		// 最后一格为"添加书源"
		libraries.add(null);
		return libraries;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on resume picks up library changes made while the fragment was paused.
		adapter.setLibraryList(loadLibraries());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// The check is cancelled before the DAO closes, because its result handler inserts through
		// libraryDao.
		if (checkTask != null && !checkTask.isFinished()) {
			checkTask.cancel(true);
		}
		libraryDao.close();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvOpdsEdit) {
			setEditMode(!adapter.isInEditeMode());
		}
	}

	private void setEditMode(boolean edit) {
		adapter.setInEditeMode(edit);
		tvEdit.setText(edit ? R.string.opds_edit_done : R.string.opds_edit);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true only in edit mode, and onBackPressed then just leaves edit mode.
	 */
	@Override
	public boolean canGoBack() {
		return adapter != null && adapter.isInEditeMode();
	}

	@Override
	public void onBackPressed() {
		setEditMode(false);
	}

	@Override
	public void itemClick(OpdsLibraryInfo opdsLibraryInfo) {
		Intent intent = new Intent(getActivity(), OpdsSiteActivity.class);
		// The library goes to OpdsSiteActivity as the extra named library.
		intent.putExtra("library", opdsLibraryInfo);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void removeLib(OpdsLibraryInfo opdsLibraryInfo) {
		// The row is deleted by uuid first, and the cell is removed only if that delete succeeds,
		// keeping the grid in step with the database.
		if (libraryDao.delete(opdsLibraryInfo.getUuid())) {
			adapter.remove(opdsLibraryInfo);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void editItem(final OpdsLibraryInfo opdsLibraryInfo) {
		// The add cell is null, so asking to edit it does nothing.
		if (opdsLibraryInfo == null) {
			return;
		}
		View view = getDialogContentView(R.string.opds_rename_library);
		final EditText etName = (EditText) view.findViewById(R.id.myedit1);
		etName.setText(opdsLibraryInfo.getTitle());
		// The shared dialog layout has two fields, and renaming uses only the first.
		view.findViewById(R.id.myedit2).setVisibility(View.GONE);
		showDialog(view, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String title = etName.getText().toString().trim();
				// A blank name keeps the old title. Otherwise the title changes in memory and in
				// the database, and the grid redraws.
				if (!TextUtils.isEmpty(title)) {
					opdsLibraryInfo.setTitle(title);
					libraryDao.updateTitle(opdsLibraryInfo);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void addLib() {
		View view = getDialogContentView(R.string.opds_add_library);
		final EditText etName = (EditText) view.findViewById(R.id.myedit1);
		final EditText etUrl = (EditText) view.findViewById(R.id.myedit2);
		etName.setHint(R.string.opds_library_name);
		etUrl.setHint(R.string.opds_library_url);
		etUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		etUrl.setText("http://");
		showDialog(view, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both values are trimmed before the check, and an empty name later falls back to
				// the URL as the title.
				checkLibrary(etName.getText().toString().trim(), etUrl.getText().toString().trim());
			}
		});
	}

	private View getDialogContentView(int titleId) {
		// Inflated with a null parent because the dialog adds this view as its content.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_default_alert, null);
		((TextView) view.findViewById(R.id.tvTitle)).setText(titleId);
		return view;
	}

	private void showDialog(View content, DialogInterface.OnClickListener onOk) {
		CustomerDialog dialog = new CustomerDialog(getActivity());
		// Only the yes button carries an action; no has none of its own.
		dialog.setPositiveButton(R.string.yes, onOk);
		dialog.setNegativeButton(R.string.no, null);
		dialog.addContentView(content);
		dialog.show();
	}

	private void checkLibrary(final String name, final String url) {
		if (!StringHelper.isValidateUrl(url)) {
			ToastManager.showTextToast(getActivity(), R.string.opds_library_invalid);
			return;
		}
		// Duplicates are found by the MD5 of the exact URL string, so the same address typed with
		// a trailing slash counts as a new library.
		if (libraryDao.exist(Md5Util.strToMd5(url))) {
			ToastManager.showTextToast(getActivity(), R.string.opds_library_exists);
			return;
		}
		// The listener below keeps this reader and reads its subtitle once the check is done.
		final IReaderEx reader = new IReaderEx();
		reader.setInitPath(url);
		checkTask = new CheckOpdslibTask(getActivity());
		checkTask.setIReader(reader);
		checkTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPreExecute() {
				showWait(true, getString(R.string.opds_library_checking));
			}

			@Override
			public void onPostExecute(Object result) {
				showWait(false, null);
				// The fragment may have been detached while the check ran, in which case nothing
				// is shown or saved. The wait indicator is still hidden first.
				if (getActivity() == null) {
					return;
				}
				OpdsLibraryInfo libraryInfo = (OpdsLibraryInfo) result;
				// A null result means the check produced no library, so nothing is saved.
				if (libraryInfo == null) {
					ToastManager.showTextToast(getActivity(), R.string.opds_library_invalid);
					return;
				}
				libraryInfo.setTitle(TextUtils.isEmpty(name) ? url : name);
				String subtitle = reader.getSubtitle();
				// Newlines and tabs are removed, not replaced, so "New\tbooks\n" becomes
				// "Newbooks".
				libraryInfo.setSummary(subtitle == null ? "" : subtitle.replaceAll("\n|\t", ""));
				libraryInfo.setOrder(adapter.getCount());
				// The grid gains the new cell only if the insert succeeds.
				if (libraryDao.insert(libraryInfo)) {
					adapter.add(libraryInfo);
				}
			}
		});
		// The URL goes to the task as its argument, and the reader set above also carries it as
		// its init path.
		checkTask.execute(url);
	}

	private void showWait(boolean show, String msg) {
		if (pbWaitListener != null) {
			pbWaitListener.show(show, msg);
		}
	}
}
