/*
 * Manages the two sync nicknames, kept through FunctionUtils, and the Dropbox link. Each nickname
 * button opens RegisterSimple in MODE 8. The returned "nickname" is stored as local or remote
 * according to the request code. The link button starts authentication when unlinked and unlinks
 * when linked. Every change ends in showState(), which re-reads both nicknames and the link state.
 */
package com.AlvoVio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.DropBox.DropBox;
import com.AlvoVio.Register.RegisterSimple;
import com.AlvoVio.Utils.FunctionUtils;
import com.dropbox.client2.android.AndroidAuthSession;

/**
 * Two-device sync set-up: this device's nickname (its uploads go to /<Base64(nick)>/), the
 * partner's nickname (downloads come from its folder) and the Dropbox link. Always returns
 * SYNC_STATE, true once a partner is set.
 */
public class SyncActivity extends G9Activity {
	/**
	 * The two request codes tell onActivityResult which nickname the returned value replaces.
	 */
	private static final int REQUEST_LOCAL_NICK = 1;
	private static final int REQUEST_REMOTE_NICK = 2;

	private FunctionUtils m_func;
	private AndroidAuthSession mSession;
	private TextView m_local_nick_btn;
	private TextView m_remote_nick_btn;
	private TextView m_loginout_lbl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_activity);

		m_func = new FunctionUtils(this, null);
		mSession = DropBox.buildSession(this);
		m_local_nick_btn = (TextView) findViewById(R.id.sync_local_nick_btn);
		m_remote_nick_btn = (TextView) findViewById(R.id.sync_remote_nick_btn);
		m_loginout_lbl = (TextView) findViewById(R.id.loginout_lbl);
		m_local_nick_btn.setOnClickListener(btnClickListener);
		m_remote_nick_btn.setOnClickListener(btnClickListener);
		findViewById(R.id.logout_btn).setOnClickListener(btnClickListener);
		showState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Authentication started from the link button leaves this screen. The link is finished
		// when the screen resumes, and the labels are then refreshed.
		DropBox.finishLink(this, mSession);
		showState();
	}

	private void showState() {
		String local = m_func.getLocalSyncNick();
		String remote = m_func.getRemoteSyncNick();
		// An empty stored nickname shows the "set nickname" prompt in place of a name.
		m_local_nick_btn.setText(local.length() > 0 ? local : getString(R.string.set_syncnickname));
		m_remote_nick_btn.setText(remote.length() > 0 ? remote : getString(R.string.set_syncnickname));
		// The label names the action the button will take, unlink when linked and link otherwise.
		m_loginout_lbl.setText(mSession.isLinked() ? R.string.dropbox_unlink : R.string.dropbox_link);
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sync_local_nick_btn:
			case R.id.sync_remote_nick_btn:
				Intent intent = new Intent(SyncActivity.this, RegisterSimple.class);
				intent.putExtra("MODE", 8);
				// One RegisterSimple screen serves both buttons; only the request code differs.
				startActivityForResult(intent, v.getId() == R.id.sync_local_nick_btn ? REQUEST_LOCAL_NICK : REQUEST_REMOTE_NICK);
				break;
			case R.id.logout_btn:
				// The same button toggles: it unlinks at once when linked, and otherwise starts
				// authentication.
				if (mSession.isLinked()) {
					DropBox.unlink(SyncActivity.this, mSession);
					showState();
				} else
					mSession.startAuthentication(SyncActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves both nicknames as they are.
		if (resultCode != RESULT_OK || data == null)
			return;
		String nickname = data.getStringExtra("nickname");
		if (requestCode == REQUEST_LOCAL_NICK)
			m_func.setLocalSyncNick(nickname);
		else if (requestCode == REQUEST_REMOTE_NICK)
			m_func.setRemoteSyncNick(nickname);
		else
			return;
		// The toast and refresh run only after a nickname was stored; other request codes return
		// before this.
		Toast.makeText(this, R.string.st_toast_nickname_set, Toast.LENGTH_SHORT).show();
		showState();
	}

	/** Every way out returns SYNC_STATE, which MainMenuActivity reads for request 18. */
	@Override
	public void finish() {
		Intent intent = new Intent();
		// m_func is null if finish runs before onCreate has set it, and SYNC_STATE is then false.
		intent.putExtra("SYNC_STATE", m_func != null && m_func.getRemoteSyncNick().length() > 0);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
