/*
 * Runs the sign-in screen, with company, username and password fields, "remember me" and
 * "independent" check boxes, and sign-in and cancel buttons. attemptSignIn sends the typed values
 * either to the session manager (independent login) or to the auth service (company login).
 * Progress comes back through onEvent and the AuthCallback methods. onAuthorizationBegan and
 * onAuthorizationEnded switch the form between its editing and busy states, guarded by signingIn.
 * Saved values in the "user" preferences fill the form in onCreateView; they are rewritten on a
 * successful login and cleared in onDestroy unless "remember" is checked.
 */
package app.shift;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import app.jobs.SessionManager;
import auth.AuthManager;
import telmelix.DebugMenuUnlocker;
import dispatch.ServerRegistry;

public class SignInFragment extends Fragment implements SessionManager.SessionListener, AuthManager.AuthCallback
{
	/**
	 * Moves a field's hint into a floating label while the field has focus, and puts the hint back
	 * when focus leaves.
	 */
	private class FocusLabelListener implements View.OnFocusChangeListener
	{
		private TextView label;
		private EditText  input;
		private int       hintRes;
		public FocusLabelListener(TextView nlabel,EditText ninput,int ninputhint)
		{
			label = nlabel;
			input = ninput;
			hintRes  = ninputhint;
		}

		@SuppressLint("NewApi")
		public void onFocusChange(View v,boolean hasFocus)
		{
			// Gaining focus drops the label half its height, then slides it up to place while
			// fading it in over 200 ms. Cancelling first stops a running fade-out, and showing the
			// label after the cancel keeps that fade-out's end callback from leaving it hidden.
			if (hasFocus)
			{
				input.setHint(null);

				label.animate().cancel();
				label.setVisibility(View.VISIBLE);
				label.setY(label.getY() + (label.getHeight()/2));

				// The view's animator keeps its listener between animations, so clearing it here
				// stops the hide-on-end listener from hiding the label once this fade-in finishes.
				label.animate().setInterpolator(new DecelerateInterpolator()).translationY(0).setDuration(200l).alpha(1f).setListener(null);

				// Puts the cursor after the existing text.
				input.setSelection(input.getText().length());
			}
			else
			{
				input.setHint(hintRes);

				label.animate().cancel();

				// The label is only made invisible once the slide-down and fade-out end, so it
				// stays visible while it animates away.
				label.animate().translationY(label.getHeight()/2).setInterpolator(new AccelerateInterpolator()).setDuration(200l).alpha(0f).setListener(new Animator.AnimatorListener()
				{
					public void onAnimationStart(Animator animation) {}
					public void onAnimationEnd(Animator animation)
					{
						label.setVisibility(View.INVISIBLE);
					}
					public void onAnimationCancel(Animator animation) {}
					public void onAnimationRepeat(Animator animation) {}
				});
			}
		}
	}

	private String savedCompany = "";
	private AlertDialog errorDialog = null;

	private DriverApp driverApp;

	/**
	 * Blanks all five saved sign-in values, so the next onCreateView starts with an empty form and
	 * both check boxes off.
	 */
	private void clearSavedCredentials()
	{
		SharedPreferences settings = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);

		SharedPreferences.Editor view = settings.edit();
		view.putString("company","");
		view.putString("user","");
		view.putString("pwd","");
		view.putBoolean("independent",false);
		view.putBoolean("remember",false);
		view.commit();
	}

	private void attemptSignIn()
	{
		// The independent path needs three things at once: the resource flag "true", an unbranded
		// app, and the check box ticked. Any other case signs in to a company.
		if ( this.getString(R.string.allow_independents).equals("true") && !driverApp.isBranded() && confIndependent.isChecked() )
		{
			String username = editUsername.getText().toString();
			String password = editPassword.getText().toString();

			driverApp.getSessionManager().login(username,password);
		}
		else
		{
			String company  = getString( R.string.branding_companyid);

			// A non-empty branded company id takes precedence over the company field, which
			// onCreateView hides in that case.
			if (company.length() <= 0) company = editCompany.getText().toString();
			String username = editUsername.getText().toString();
			String password = editPassword.getText().toString();

			driverApp.getAuthService().login(company,username,password,this);
		}
	}




	public static SignInFragment newInstance()
	{
		return new SignInFragment();
	}

	/**
	 * Shows at most one error dialog at a time: any earlier one is dismissed before the new code
	 * is handled.
	 */
	public void showErrorDialog(int error)
	{
		if (this.errorDialog != null)
		{
			this.errorDialog.dismiss();
			this.errorDialog = null;
		}

		// the error category is held in the high bits of the code
		switch (error & 0xfff0000)
		{
		// For example, 0x30005 masks to 0x30000 and shows the wrong-password toast. Only 0x10000
		// builds a dialog; codes in any other category show nothing.
		case 0x10000:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.new_version_required)
			.setCancelable(false)
			.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
					dialog.cancel();
				}
			});
			this.errorDialog = builder.create();

			break;
		}

		case 0x30000:
		{
			Toast.makeText(getActivity(),R.string.error_wrong_password,Toast.LENGTH_SHORT).show();
			break;
		}


		default:
		break;
		}

		if (this.errorDialog != null)
			this.errorDialog.show();
	}

	@Override
	public void onAuthorizationFailed(int res,int... extras)
	{
		StringBuilder sb = new StringBuilder();
		// The message is the text of res followed by any extras in parentheses; with extras {3, 7}
		// it reads "text(3, 7)".
		sb.append( getString(res));

		if (extras != null && extras.length > 0)
		{
			sb.append("(");
			for (int i = 0;i < extras.length;i++)
			{
				if (i > 0) sb.append(", ");
				sb.append( Integer.toString(extras[i]) );
			}
			sb.append(")");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(sb.toString())
		.setCancelable(false)
		.setNegativeButton(R.string.OK,new   DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id)
			{
				dialog.cancel();
			}
		});
		Dialog dialog = builder.create();
		// No dialog is shown once the activity is finishing.
		if (!getActivity().isFinishing())
		{
			dialog.show();
		}
	}

	// events




	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		driverApp = (DriverApp) getActivity().getApplication();
		// Registers for session events, which arrive in onEvent; onDestroy removes the listener
		// again.
		driverApp.getSessionManager().addListener(this);

		ServerRegistry.checkAllServers();
	}

	private RelativeLayout relCompany;

	private TextView  labCompanyId;
	private TextView  labUsername;
	private TextView  labPassword;

	private TextView  labIndependent;

	private EditText  editCompany;
	private EditText  editUsername;
	private EditText  editPassword;

	private CheckBox  confIndependent;
	private CheckBox  confRemember;


	private Button    buttonSignIn;
	private Button    buttonCancel;

	private ProgressBar progressBar;

	private DebugMenuUnlocker dmu;
	private View debugButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_sign_in,container,false);

			Toolbar toolbar = (Toolbar) v.findViewById(R.id.cyridor_toolbar);
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(R.string.Sign_in);


		this.buttonSignIn = (Button)v.findViewById(R.id.fragment_sign_in_button_sign_in);
			relCompany  = (RelativeLayout)v.findViewById(R.id.fragment_sign_in_relative_layout_company);
			labIndependent = (TextView)v.findViewById(R.id.fragment_sign_in_text_view_independent);
			editCompany  = (EditText)v.findViewById(R.id.fragment_sign_in_edit_text_company);
			editUsername = (EditText)v.findViewById(R.id.fragment_sign_in_edit_text_username);
			editPassword = (EditText)v.findViewById(R.id.fragment_sign_in_edit_text_password);

			labCompanyId = (TextView)v.findViewById(R.id.fragment_sign_in_text_view_company_id);
			labUsername  = (TextView)v.findViewById(R.id.fragment_sign_in_text_view_username);
			labPassword  = (TextView)v.findViewById(R.id.fragment_sign_in_text_view_password);

			confRemember = (CheckBox)v.findViewById(R.id.fragment_sign_in_check_box_remember_me);
			confIndependent = (CheckBox)v.findViewById(R.id.fragment_sign_in_check_box_independent);
			this.buttonCancel = (Button)v.findViewById(R.id.fragment_sign_in_button_cancel);

			progressBar = (ProgressBar) v.findViewById(R.id.fragment_sign_in_progress_bar_sign_in);


		// The floating labels start hidden and only appear through FocusLabelListener.
		labCompanyId.setVisibility(View.INVISIBLE);
		labUsername.setVisibility(View.INVISIBLE);
		labPassword.setVisibility(View.INVISIBLE);

		// Setting the default typeface before the password transformation keeps the password field
		// in the same font as the other fields.
		editPassword.setTypeface( android.graphics.Typeface.DEFAULT );
		editPassword.setTransformationMethod(new PasswordTransformationMethod());

		editCompany.setOnFocusChangeListener(new FocusLabelListener(labCompanyId,editCompany,R.string.Company_id   ));
		editUsername.setOnFocusChangeListener(new FocusLabelListener(labUsername,editUsername,R.string.username    ));
		editPassword.setOnFocusChangeListener(new FocusLabelListener(labPassword,editPassword,R.string.login_password));

		this.debugButton = v.findViewById(R.id.debugButton);
		// The debug flag from the server settings goes to the unlocker together with the debug
		// button view.
		this.dmu = new DebugMenuUnlocker(getActivity(), debugButton, this.driverApp.getServerSettings().debug);

		this.buttonSignIn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				attemptSignIn();
			}
		});

		this.buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Cancelling stops both login paths, because either one may be running, then
				// restores the form at once.
				driverApp.getAuthService().reset();
				driverApp.getSessionManager().cancelLogin();
				onAuthorizationEnded();
			}
		});

		editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public  boolean onEditorAction(TextView v,int actionId, KeyEvent event)
			{
				// The keyboard's Done action on the password field signs in, like the button.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					attemptSignIn();
					return true;
				}
				return false;
			}
		});

		SharedPreferences settings = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);

		this.editCompany.setText( settings.getString("company", "") );
		this.editUsername.setText( settings.getString("user", "") );
		this.editPassword.setText( settings.getString("pwd","") );
		// Keeps the restored company so it can be put back when "independent" is unticked.
		this.savedCompany = this.editCompany.getText().toString();
		this.confRemember.setChecked( settings.getBoolean("remember",false));

		// The same condition as in attemptSignIn, minus the check box. When it is false, the
		// independent option is hidden and never restored as checked.
		boolean showIndependent = this.getString(R.string.allow_independents).equals("true") && !driverApp.isBranded();

		((View)confIndependent).setVisibility( showIndependent ? View.VISIBLE : View.GONE);
		this.labIndependent.setVisibility( showIndependent ? View.VISIBLE : View.GONE);

		if (showIndependent)
		{
			confIndependent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged( CompoundButton buttonView,boolean isChecked)
				{
					// Ticking shows the "Independent" text in a disabled company field and
					// relabels the username as an email. Unticking restores the company that was
					// saved when the box was ticked.
					editCompany.setEnabled(!isChecked);

					if (isChecked)
					{
						savedCompany = editCompany.getText().toString();
						// Focus moves off the company field before it is disabled.
						if (editCompany.hasFocus()) editUsername.requestFocus();
					}
					editCompany.setText(isChecked     ? driverApp.getResources().getString(R.string.Independent) :  savedCompany);
					labUsername.setText(isChecked     ? R.string.email : R.string.username);
					editUsername.setHint(isChecked ? R.string.email : R.string.username);
				}
			});
		}

		String brandedcompanyid = this.getString(R.string.branding_companyid);
		this.relCompany.setVisibility( brandedcompanyid.length() > 0 ? View.GONE : View.VISIBLE);


		// The change listener is attached before this call, so restoring a saved independent state
		// runs the same field swap as a user tap would.
		confIndependent.setChecked( showIndependent && settings.getBoolean("independent",false));

		// Focus goes to the first field likely to be empty: the password if one was saved,
		// otherwise the username for independents or the company. A saved password returns early,
		// so the soft keyboard is not forced open.
		if ( this.editPassword.getText() != null && this.editPassword.getText().length() > 0)
		{
			this.editPassword.requestFocus();
			this.editPassword.setSelection( this.editPassword.getText().length());
			return v;
		}
		else
		if ( this.confIndependent.isChecked())
		{
			editUsername.requestFocus();
			editUsername.setSelection(this.editUsername.getText().length());
		}
		else
		{
			this.editCompany.requestFocus();
			this.editCompany.setSelection( this.editCompany.getText().length());
		}

		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

		return v;
	}




	@Override
	public void onDestroy()
	{
		// Unregisters, then stops any login in progress and restores the form. Saved values are
		// kept only when "remember" is checked; the null check covers a fragment whose view was
		// never created.
		driverApp.getSessionManager().removeListener(this);

		driverApp.getAuthService().reset();
		driverApp.getSessionManager().cancelLogin();
		this.onAuthorizationEnded();

		if (this.confRemember != null)
		{
			if (!this.confRemember.isChecked())
			{
				clearSavedCredentials();
			}
		}

		super.onDestroy();
	}


	@Override
	public void onEvent(int event,Object param)
	{
		switch (event)
		{
		case 8: // connection started
			onAuthorizationBegan();

			break;

		case 1: // driver logged in
			SharedPreferences settings = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);

			SharedPreferences.Editor view = settings.edit();
			boolean remember = this.confRemember.isChecked();
			// A company is stored only for a remembered non-independent login, and user and
			// password only when remembered. Both check box states are always stored so the form
			// can be restored.
			view.putString("company", remember && !this.confIndependent.isChecked() ? editCompany.getText().toString() : "" );
			view.putString("user",remember ? editUsername.getText().toString() : "");
			view.putString("pwd",remember ? editPassword.getText().toString() : "");
			view.putBoolean("independent",confIndependent.isChecked());
			view.putBoolean("remember",confRemember.isChecked());
			view.commit();
			break;

		case 10: // connection error, param holds the error code
			// The parameter carries the error code as an Integer; after reporting it, the form is
			// unlocked.
			showErrorDialog((Integer) param);
			this.onAuthorizationEnded();
			break;

		case 2: // connection ended
			this.onAuthorizationEnded();
			break;

		default:
			break;
		}
	}

	/**
	 * Set only while the form is locked for a login, so repeated begin or end notifications do
	 * nothing.
	 */
	private boolean signingIn = false;

	@Override
	@SuppressLint("NewApi")
	public void onAuthorizationBegan()
	{
		if (!signingIn)
		{
			editCompany.setEnabled(false);
			editUsername.setEnabled(false);
			editPassword.setEnabled(false);

			signingIn = true;

			progressBar.animate().cancel();
			progressBar.setVisibility(View.VISIBLE);
			// The progress bar slides up from half its height and fades in, and the sign-in button
			// is swapped for cancel.
			progressBar.setY( progressBar.getY() + ( progressBar.getHeight()/2 ) );

		progressBar.animate().setInterpolator(new DecelerateInterpolator()).translationY(0f).setDuration(200L).alpha(1f).setListener(null);

			buttonSignIn.setVisibility(View.GONE);
			buttonCancel.setVisibility(View.VISIBLE);
		}
	}


	@Override
	@SuppressLint("NewApi")
	public void onAuthorizationEnded()
	{
		if (signingIn)
		{
			editCompany.setEnabled(true);
			editUsername.setEnabled(true);
			editPassword.setEnabled(true);

			signingIn = false;

			progressBar.animate().cancel();

			// Reverses onAuthorizationBegan: the fields unlock, the progress bar slides down and
			// fades out, and it is hidden once the animation ends.
			progressBar.animate().translationY(progressBar.getHeight()/2).setInterpolator(new AccelerateInterpolator()).setDuration(200L).alpha(0f).setListener(new Animator.AnimatorListener()
			{
				public void onAnimationStart(Animator animation) {}
				public void onAnimationEnd(Animator animation)
				{
					progressBar.setVisibility(View.INVISIBLE);
				}
				public void onAnimationCancel(Animator animation) {}
				public void onAnimationRepeat(Animator animation) {}
			});

			buttonSignIn.setVisibility(View.VISIBLE);
			buttonCancel.setVisibility(View.GONE);
		}
	}
}
