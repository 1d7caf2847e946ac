/*
 * Signs a player into Google Play Games and reports the outcome to RogueActivity as auth-service
 * connect events. SignIn starts a silent sign-in. Its listener passes the account to OnSignedIn,
 * falls back to the interactive sign-in activity, or reports failure; an interactive result comes
 * back through OnSignInResult. OnSignedIn keeps the server auth code, requests the Player and
 * races that request against a Handler timeout. A shared set of per-request IDs makes the code
 * drop any player result that arrives after its timeout. OnPlayer and OnSignInFailed send their
 * event only when the activity exists and is initialized.
 */
package com.melririx.rogue;

import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a_2;
import com.google.android.gms.auth.api.signin.f;
import com.google.android.gms.common.api.b;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.b_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.c;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RogueGooglePlayGames
{
    public static final String m_strService = "google_play_games";
    /**
     * Wait for the player request in an interactive sign-in before any player request has ever
     * completed; OnSignedIn chooses among the three timeouts.
     */
    public static final long m_nGetCurrentPlayerTimeoutms = 10000;
    public static final long m_nGetCurrentPlayerSilentTimeoutms = 5000;
    /**
     * Used for interactive sign-ins once any player request has completed, since the completion
     * flag is never cleared.
     */
    public static final long m_nGetCurrentPlayerTimeoutmsWhenTasksAreCompleting = 60000;

    GoogleSignInClient m_pGoogleSignInClient;

    String m_sPlayerID;
    String m_sPlayerDisplayName;
    String m_sServerAuthCode;

    /**
     * Last issued request ID; only GetNextRequestID changes it, so IDs start at 1 and are unique
     * per instance.
     */
    int m_nRequestID = 0;

    /**
     * IDs whose timeout already fired and reported failure; the player listener checks and removes
     * them, so an entry stays only if the listener never runs.
     */
    Set<Integer> m_pTimedOutRequestIDs = null;

    /**
     * Set by the first player listener to run and never reset, not even by SignOut.
     */
    boolean m_bGetPlayersClientTaskCompleted = false;

    private Handler m_pHandler = null;

    public RogueGooglePlayGames()
    {
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one; timeout runnables run on that thread.
        m_pHandler = new Handler();

        m_pTimedOutRequestIDs = new HashSet<Integer>();

        GoogleSignInOptions gso;
        String sServerId = RogueActivity.activity.getString(RogueActivity.m_nR_string_GooglePlayServicesServerOAuthClientId);
        // Without a server OAuth client id the base options are used unchanged; otherwise the id
        // is passed to a builder seeded with those same base options.
        if (sServerId == null || sServerId.isEmpty())
        {
            RogueActivity.Log_d("[RogueGooglePlayGames] No Server Id");
            gso = GoogleSignInOptions.g;
        }
        else
        {
            RogueActivity.Log_d("[RogueGooglePlayGames] Server Id: %s", sServerId);
            gso = (new GoogleSignInOptions.a_2(GoogleSignInOptions.g))
                    .a(sServerId)
                    .c();
        }

        m_pGoogleSignInClient = a_2.a(RogueActivity.activity, gso);
    }

    void AddTimedOutRequestID(int nRequestID)
    {
        m_pTimedOutRequestIDs.add(nRequestID);
    }

    void BeginSignInUI()
    {
        RogueActivity.Log_d("[RogueGooglePlayGames.BeginSignInUI] Starting SignIn Intent");

        Intent intent = m_pGoogleSignInClient.a();
        // Request code 4000 identifies this sign-in in the activity's result callback.
        RogueActivity.activity.startActivityForResult(intent, 4000);
    }

    /**
     * bLaunchUI decides whether a status 4 failure escalates to the interactive flow; when it is
     * false, every failure goes straight to OnSignInFailed.
     */
    void BeginSilentSignIn(final boolean bLaunchUI)
    {
        RogueActivity.Log_d("[RogueGooglePlayGames.BeginSilentSignIn] bLaunchUI=%b", bLaunchUI);
        c<GoogleSignInAccount> pSignInListener = new c<GoogleSignInAccount>()
        {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task)
            {
                if (task.b()) // successful
                {
                    GoogleSignInAccount pSignInAccount = task.d();
                    OnSignedIn(pSignInAccount, bLaunchUI);
                }
                else
                {
                    Exception pException = task.e();
                    int nStatusCode = 0;
                    // Failures of any other exception type keep status 0 in both the log and the
                    // failure event.
                    if (pException instanceof b)
                    {
                        final b pApiException = (b) pException;
                        nStatusCode = pApiException.a();
                    }

                    RogueActivity.Log_e(pException, "[RogueGooglePlayGames.BeginSilentSignIn.onComplete] FAILED, Status: %d", nStatusCode);

                    // 4 = SIGN_IN_REQUIRED
                    if (bLaunchUI && nStatusCode == 4)
                    {
                        RogueActivity.Log_e(pException, "[RogueGooglePlayGames.BeginSilentSignIn.onComplete] Launching UI for SIGN_IN_REQUIRED");
                        BeginSignInUI();

                        // Returning here suppresses the failure event, because the interactive
                        // sign-in now decides the outcome.
                        return;
                    }

                    final String sError = pException.getMessage();
                    OnSignInFailed(nStatusCode, sError, bLaunchUI);
                }
            }
        };

        m_pGoogleSignInClient
                .b()
                .a(RogueActivity.activity, pSignInListener);
    }

    int GetNextRequestID()
    {
        m_nRequestID++;

        return m_nRequestID;
    }

    boolean IsRequestIDTimedOut(int nRequestID)
    {
        return m_pTimedOutRequestIDs.contains(nRequestID);
    }

    void OnResume()
    {

    }

    void OnPlayer(final Player pPlayer)
    {
        m_sPlayerID = pPlayer.b();
        m_sPlayerDisplayName = pPlayer.c();

        RogueActivity.Log_d("[RogueGooglePlayGames.OnPlayer]");
        RogueActivity.Log_d("    Id          : %s", m_sPlayerID);
        RogueActivity.Log_d("    Display Name: %s", m_sPlayerDisplayName);

        // The player fields are stored even when the activity is missing or not initialized, but
        // then no event is sent.
        if (RogueActivity.activity != null && RogueActivity.activity.m_bRogueInitialized)
        {
            final String strServiceData;

            try
            {
                JSONObject kJsonServiceData = new JSONObject();
                // The auth code is non-null on this path, because OnSignedIn only requests the
                // player when it has one.
                kJsonServiceData.put("auth_code", m_sServerAuthCode);

                // A JSONException here drops the event entirely, so neither success nor failure is
                // reported.
                strServiceData = kJsonServiceData.toString(4);
            }
            catch (JSONException e)
            {
                RogueActivity.Log_e(e, "[RogueGooglePlayGames.OnPlayer] Exception generating JSONObject");
                return;
            }

            RogueActivity.activity.OnAuthServiceConnectEvent(true, "", m_strService, "", m_sPlayerID, false, strServiceData);
        }
    }

    void OnSignInFailed(final int nStatusCode, final String sError, boolean bLaunchUI)
    {
        // The status is converted into the error string sent with the failure event; the raw
        // sError is only logged.
        final String sErrorString = f.a(nStatusCode);

        RogueActivity.Log_d("[RogueGooglePlayGames.OnSignInFailed] Launch UI: %b, Status: %d - %s, sError: %s", bLaunchUI, nStatusCode, sErrorString, sError);

        if (RogueActivity.activity != null && RogueActivity.activity.m_bRogueInitialized)
        {
            RogueActivity.activity.OnAuthServiceConnectEvent(false, sErrorString, m_strService, "", "", false, null);
        }
    }

    /**
     * Neither the request code nor the result code is checked. Passing false means a failure
     * cannot loop back into another interactive sign-in, and the player request gets the 5000 ms
     * silent timeout.
     */
    void OnSignInResult(int nRequestCode, int nResultCode, Intent intent)
    {
        RogueActivity.Log_d("[RogueGooglePlayGames.OnSignInResult]");

        try
        {
            // A failed result surfaces as a thrown b, which is handled below.
            GoogleSignInAccount pSignInAccount = a_2.a(intent).a(b.class);
            OnSignedIn(pSignInAccount, false);
        }
        catch (b pApiException)
        {
            int nStatusCode = pApiException.a();
            RogueActivity.Log_e(pApiException, "[RogueGooglePlayGames.OnSignInResult] FAILED, Status: %d", nStatusCode);

            final String sError = pApiException.getMessage();
            OnSignInFailed(nStatusCode, sError, false);
        }
    }

    void OnSignedIn(final GoogleSignInAccount pSignInAccount, final boolean bLaunchUI)
    {
        // The ID is taken before the auth-code check, so a missing code still uses one.
        final int nRequestID = GetNextRequestID();

        RogueActivity.Log_d("[RogueGooglePlayGames.OnSignedIn] Launch UI: %b", bLaunchUI);

        m_sServerAuthCode = pSignInAccount.i();
        if (m_sServerAuthCode == null)
        {
            RogueActivity.Log_d("    ServerAuthCode: MISSING");

            // 13 = SIGN_IN_FAILED
            OnSignInFailed(13, "No Auth Code", bLaunchUI);
        }
        else
        {
            RogueActivity.Log_d("    ServerAuthCode: present");

            // Captures nRequestID so the listener can tell whether this particular request's
            // timeout has already reported failure.
            final c<Player> pPlayerListener = new c<Player>()
            {
                @Override
                public void onComplete(Task<Player> task)
                {
                    RogueActivity.Log_d("[RogueGooglePlayGames.OnSignedIn.onComplete] Successful: %b", task.b());

                    // Set before the timeout check, so even a late result switches later
                    // interactive requests to the 60000 ms timeout.
                    m_bGetPlayersClientTaskCompleted = true;

                    if (IsRequestIDTimedOut(nRequestID))
                    {
                        RogueActivity.Log_d("[RogueGooglePlayGames.OnSignedIn.onComplete] TIMED OUT - ignoring result\n");
                        // Removing the ID keeps the set from growing, and no second failure is
                        // sent because the timeout already reported one.
                        RemoveTimedOutRequestID(nRequestID);
                    }
                    else
                    {
                        if (task.b()) // successful
                        {
                            Player pPlayer = task.d();
                            OnPlayer(pPlayer);
                        }
                        else
                        {
                            Exception pException = task.e();
                            int nStatusCode = 0;
                            if (pException instanceof b)
                            {
                                final b pApiException = (b) pException;
                                nStatusCode = pApiException.a();
                            }

                            RogueActivity.Log_e(pException, "[RogueGooglePlayGames.OnSignedIn.onComplete] FAILED, Status: %d", nStatusCode);
                            final String sError = pException.getMessage();
                            OnSignInFailed(nStatusCode, sError, bLaunchUI);
                        }
                    }
                }
            };

            RogueActivity.Log_d("[RogueGooglePlayGames.OnSignedIn] Requesting Player");
            final Task<Player> playerTask = b_2.a(RogueActivity.activity, pSignInAccount).a();
            playerTask.a(RogueActivity.activity, pPlayerListener);

            // For example, an interactive request before any completion waits 10000 ms and one
            // after waits 60000 ms. Any silent request waits 5000 ms whatever the flag.
            long nTimeoutPeriod = m_bGetPlayersClientTaskCompleted ? m_nGetCurrentPlayerTimeoutmsWhenTasksAreCompleting : m_nGetCurrentPlayerTimeoutms;
            if (!bLaunchUI)
            {
                nTimeoutPeriod = m_nGetCurrentPlayerSilentTimeoutms;
            }
            m_pHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // When this check on the task is false, the ID is marked before failure is
                    // reported, so the listener's later result is dropped and failure is reported
                    // only once.
                    if (!playerTask.a())
                    {
                        RogueActivity.Log_d("[RogueGooglePlayGames.OnSignedIn] getCurrentPlayer TIMEOUT");
                        AddTimedOutRequestID(nRequestID);
                        // 15 = TIMEOUT
                        OnSignInFailed(15, "TIMEOUT", bLaunchUI);
                    }
                }
            }, nTimeoutPeriod);
        }
    }

    void RemoveTimedOutRequestID(int nRequestID)
    {
        m_pTimedOutRequestIDs.remove(nRequestID);
    }

    void SignIn(final boolean bSilent)
    {
        RogueActivity.Log_d("[RogueGooglePlayGames.SignIn] bSlient=%b", bSilent);
        // A silent request means no interactive fallback, so the flag is inverted.
        BeginSilentSignIn(! bSilent);
    }

    void SignOut()
    {
        final c<Void> pSignOutListener = new c<Void>()
        {
            @Override
            public void onComplete(Task<Void> task)
            {
                // The fields are cleared whatever the task's outcome, and sign-out sends no
                // auth-service event.
                m_sPlayerID = "";
                m_sPlayerDisplayName = "";
                m_sServerAuthCode = "";
            }
        };

        m_pGoogleSignInClient.c()
                .a(RogueActivity.activity, pSignOutListener);
    }

}
