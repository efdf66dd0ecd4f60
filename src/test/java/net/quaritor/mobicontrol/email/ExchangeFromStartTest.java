/*
 * Drives the stored Exchange account through creation, update and removal. Account settings are
 * written under the XEAS section with index 0 for the only account, and "apply eas" is run through
 * the script executor. AccountManager is polled after each step because the account appears and
 * changes only some time after the command returns OK. The agent wipe is triggered by sending its
 * message on the bus.
 */
package net.quaritor.mobicontrol.email;

import static org.junit.Assert.assertEquals;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * "apply eas" creates the stored Exchange account in AccountManager, applying it again after a change updates
 * it, and the agent wipe removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class ExchangeFromStartTest {
    /**
     * The account the agent is expected to create: named by the email address, of type
     * com.android.exchange.
     */
    private static final Account ACCOUNT = new Account("alice@corp.test", "com.android.exchange");

    @Test
    public void applyCreatesAccountChangeUpdatesItWipeRemovesIt() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        // The agent is made device owner before the settings are applied.
        AgentTestSupport.becomeDeviceOwner(app);
        final AccountManager accountManager = AccountManager.get(app);
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // accountCount says there is one account; each field key ends in that account's index, 0.
        put(settings, "accountCount", "1");
        put(settings, "id0", "{eas-1}");
        put(settings, "type0", "EXCHANGE");
        put(settings, "server0", "mail.corp.test");
        put(settings, "user0", "alice");
        put(settings, "password0", "pa55");
        put(settings, "emailAddress0", "alice@corp.test");
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);

        assertEquals(ScriptResult.OK, executor.execute("apply eas"));
        waitFor(() -> accountManager.getAccountsByType(ACCOUNT.type).length == 1);
        // The account found equals the expected name and type.
        assertEquals(ACCOUNT, accountManager.getAccountsByType(ACCOUNT.type)[0]);
        // The server setting is stored on the account as user data under the server key.
        assertEquals("mail.corp.test", accountManager.getUserData(ACCOUNT, "server"));

        put(settings, "server0", "mail2.corp.test");
        assertEquals(ScriptResult.OK, executor.execute("apply eas"));
        waitFor(() -> "mail2.corp.test".equals(accountManager.getUserData(ACCOUNT, "server")));
        // Applying again updates the existing account instead of adding a second one.
        assertEquals(1, accountManager.getAccountsByType(ACCOUNT.type).length);

        injector.getInstance(MessageBus.class).sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.agentWipe"));
        waitFor(() -> accountManager.getAccountsByType(ACCOUNT.type).length == 0);
    }

    private static void put(final SettingsStorage settings, final String key, final String value) {
        // Every field, accountCount included, goes into the XEAS section as a string.
        settings.setValue(StorageKey.forSectionAndKey("XEAS", key), StorageValue.fromString(value));
    }
}
