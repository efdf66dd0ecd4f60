/*
 * Builds the Guice bindings for the agent's link to its management server. Configure first fills
 * three keyed maps: the integer message type of each incoming message to its message class, the
 * same type to its handler, and each binary-data subtype to a strategy class. It then binds the
 * client, sender, connection settings, TLS and certificate stores, and the communication manager.
 * Several interfaces are linked to a concrete class that is itself bound as a singleton, so every
 * injection point of either type shares one instance and its state. Three listeners are eager
 * singletons, built as soon as the injector is, and one provider method supplies the coroutine
 * scope for background work.
 */
package net.quaritor.comm;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import net.quaritor.comm.communication.AndroidWakeLockManager;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.DefaultCommunicationManager;
import net.quaritor.comm.communication.LastConnectedServerProvider;
import net.quaritor.comm.communication.MobicontrolConnectionHandler;
import net.quaritor.comm.communication.PermanentWakeLockManager;
import net.quaritor.comm.communication.PermanentWakeLockScriptCommand;
import net.quaritor.comm.communication.ProcessJobsScriptCommand;
import net.quaritor.comm.communication.ProcessJobsStateController;
import net.quaritor.comm.communication.WakeLockManager;
import net.quaritor.comm.communication.net.proxy.AndroidDeviceProxyInfoProvider;
import net.quaritor.comm.communication.net.proxy.DeviceProxyInfoProvider;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.DefaultConnectionSettings;
import net.quaritor.comm.connectionsettings.MobicontrolConnectionSettingsProvider;
import net.quaritor.comm.generalreq.GeneralRequestHandler;
import net.quaritor.comm.generalreq.UnknownReqHandler;
import net.quaritor.comm.asyncfile.AsyncFileStorage;
import net.quaritor.comm.asyncfile.DefaultAsyncFileStorage;
import net.quaritor.comm.handlers.AgentDeviceConfigHandler;
import net.quaritor.comm.handlers.BinaryMessageHandler;
import net.quaritor.comm.handlers.ContentSyncHandler;
import net.quaritor.comm.handlers.DeltaPackageListHandler;
import net.quaritor.comm.handlers.DeviceGeneralReqMessageHandler;
import net.quaritor.comm.handlers.DeviceInfoHandler;
import net.quaritor.comm.handlers.DirectoryInfoHandler;
import net.quaritor.comm.handlers.ErrorMessageHandler;
import net.quaritor.comm.handlers.FileBlockHandler;
import net.quaritor.comm.handlers.FileInfoHandler;
import net.quaritor.comm.handlers.MobicontrolRawBufferHandler;
import net.quaritor.comm.handlers.PulseHandler;
import net.quaritor.comm.handlers.RemoteControlHandler;
import net.quaritor.comm.handlers.ScriptHandler;
import net.quaritor.comm.util.AndroidUriHolderProvider;
import net.quaritor.comm.util.UriHolderProvider;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoHandler;
import net.quaritor.mobicontrol.ds.message.DsMessageListener;
import net.quaritor.mobicontrol.http.FileRedirectHandler;
import net.quaritor.mobicontrol.ds.message.JsonServerMessageSerializer;
import net.quaritor.mobicontrol.ds.message.ServerMessageSerializer;
import net.quaritor.mobicontrol.device.AndroidFileCreatedOrMovedToWatcherFactory;
import net.quaritor.mobicontrol.device.FileCreatedOrMovedToWatcherFactory;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.network.NetworkFilter;
import net.quaritor.mobicontrol.wifi.filter.WifiNetworkFilter;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.ssl.AppCatalogUserTrustedPKI;
import net.quaritor.ssl.MessageBusTrustDialogManager;
import net.quaritor.ssl.MobiControlSslContextFactory;
import net.quaritor.ssl.SslContextFactory;
import net.quaritor.ssl.TrustDialogManager;
import net.quaritor.ssl.certificate.AppCatalogUserTrustedStoreProvider;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.ClientAuthPKI;
import net.quaritor.ssl.certificate.ClientCertificateStoreProvider;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedStoreProvider;
import net.quaritor.ssl.certificate.EnterpriseCertificateStoreProvider;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlCertificateStoreProvider;
import net.quaritor.ssl.certificate.MobiControlPKI;
import net.quaritor.tls.DseX509SHA1ExcludedTrustManagerProvider;
import net.quaritor.tls.MobiControlTlsSettingsProvider;
import net.quaritor.tls.MobicontrolTrustDialogHandler;
import net.quaritor.tls.TrustManagerProvider;
import net.quaritor.vpn.util.DefaultDispatcherProvider;
import net.quaritor.vpn.util.DispatcherProvider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The agent's link to its management server: the message type of each incoming message and its handler, the
 * connection's settings, TLS and handlers, and the communication manager that the service drives.
 */
@AfWReady
@Id("comm")
public class CommModule extends AbstractModule {
    /**
     * Guice calls this once while it builds the injector; the order of bindings inside it does not
     * matter to Guice, so the three helpers run first only to keep the map bindings together.
     */
    @Override
    protected void configure() {
        bindMessages();
        bindHandlers();
        bindBinaryDataStrategies();

        // One instance matters because CommMuxService looks up CommClient through the injector on
        // every call, so a subscriber added in one call is found again when the same uuid is
        // removed later.
        bind(CommClient.class).in(Singleton.class);
        // CommClient installs its channels on this one instance.
        bind(CommMessageSender.class).in(Singleton.class);
        // keeps the transfers in progress across the file blocks of one file
        bind(AsyncFileStorage.class).to(DefaultAsyncFileStorage.class).in(Singleton.class);
        // Singleton so every raw buffer reaches the same handler object, which the remote-control
        // handler binding below relies on.
        bind(RawBufferHandler.class).to(MobicontrolRawBufferHandler.class).in(Singleton.class);
        bind(ExceptionHandler.class).to(MobiControlExceptionHandler.class).in(Singleton.class);
        // No entry is added here; declaring the map lets Map<String, CommMuxSubscriberFixManager>
        // be injected, empty, when no other module adds to it.
        MapBinder.newMapBinder(binder(), String.class, CommMuxSubscriberFixManager.class);
        bind(ConnectionSettingsProvider.class).to(MobicontrolConnectionSettingsProvider.class).in(Singleton.class);
        // Unscoped, so each injection point gets a fresh DefaultConnectionSettings.
        bind(ConnectionSettings.class).to(DefaultConnectionSettings.class);
        bind(UriHolderProvider.class).to(AndroidUriHolderProvider.class);
        bind(DeviceProxyInfoProvider.class).to(AndroidDeviceProxyInfoProvider.class);
        // Linked to the concrete class, whose own singleton binding below makes the interface and
        // the class resolve to one object.
        bind(TlsSettingsProvider.class).to(MobiControlTlsSettingsProvider.class);
        bind(MobiControlTlsSettingsProvider.class).in(Singleton.class);

        // The singleton is shared by the three bindings that follow: the last-server lookup and
        // the connection-handler set both link to this class, so they see the same instance.
        bind(MobicontrolConnectionHandler.class).in(Singleton.class);
        bind(LastConnectedServerProvider.class).to(MobicontrolConnectionHandler.class);
        // The injected Set<ConnectionHandler> holds both handlers; other modules may add to the
        // same set.
        final Multibinder<ConnectionHandler> connectionHandlers = Multibinder.newSetBinder(binder(), ConnectionHandler.class);
        connectionHandlers.addBinding().to(MobicontrolConnectionHandler.class);
        connectionHandlers.addBinding().to(MobicontrolTrustDialogHandler.class);

        // Declares the set of network filters with the Wi-Fi filter as one entry; other modules
        // can add more through the same set binder.
        Multibinder.newSetBinder(binder(), NetworkFilter.class).addBinding().to(WifiNetworkFilter.class);
        bind(FileCreatedOrMovedToWatcherFactory.class).to(AndroidFileCreatedOrMovedToWatcherFactory.class);

        // Same pattern as the TLS settings: the interface links to the class, and the class's
        // singleton binding makes both resolve to one manager.
        bind(CommunicationManager.class).to(DefaultCommunicationManager.class);
        bind(DefaultCommunicationManager.class).in(Singleton.class);
        bind(DispatcherProvider.class).to(DefaultDispatcherProvider.class).in(Singleton.class);
        // No scope on this line, but AndroidWakeLockManager is annotated @Singleton, so Guice
        // still shares one wake lock among all users.
        bind(WakeLockManager.class).to(AndroidWakeLockManager.class);
        bind(ServerMessageSerializer.class).to(JsonServerMessageSerializer.class);
        // Sends the agent's event messages to the server, keeping them while there is no connection.
        bind(DsMessageListener.class).asEagerSingleton();
        // Eager singletons are built when the injector is created rather than on first use, so
        // these objects exist even if nothing ever asks for them.
        bind(PermanentWakeLockManager.class).asEagerSingleton();
        bind(ProcessJobsStateController.class).asEagerSingleton();
        // Keyed by each command's NAME constant under the Commands annotation; adding a second
        // command with a name already used makes injector creation fail, as MapBinder rejects
        // duplicate keys by default.
        final MapBinder<String, ScriptCommand> commands = MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class, Commands.class);
        commands.addBinding(PermanentWakeLockScriptCommand.NAME).to(PermanentWakeLockScriptCommand.class);
        commands.addBinding(ProcessJobsScriptCommand.NAME).to(ProcessJobsScriptCommand.class);

        // One store per key-store file: each keeps its file in memory, so a certificate stored through one
        // user must be seen by all.
        bind(CertificateStore.class).annotatedWith(MobiControlPKI.class).toProvider(MobiControlCertificateStoreProvider.class).in(Singleton.class);
        // Each PKI annotation selects its own provider, so the five stores stay separate
        // singletons even though they share the CertificateStore type.
        bind(CertificateStore.class).annotatedWith(EnterprisePKI.class).toProvider(EnterpriseCertificateStoreProvider.class).in(Singleton.class);
        bind(CertificateStore.class).annotatedWith(DeploymentServerUserTrustedPKI.class).toProvider(DeploymentServerUserTrustedStoreProvider.class).in(Singleton.class);
        bind(CertificateStore.class).annotatedWith(AppCatalogUserTrustedPKI.class).toProvider(AppCatalogUserTrustedStoreProvider.class).in(Singleton.class);
        bind(CertificateStore.class).annotatedWith(ClientAuthPKI.class).toProvider(ClientCertificateStoreProvider.class).in(Singleton.class);
        // Trust dialogs, trust managers and the SSL context factory are unscoped, so each
        // injection point gets a new object.
        bind(TrustDialogManager.class).to(MessageBusTrustDialogManager.class);
        bind(TrustManagerProvider.class).to(DseX509SHA1ExcludedTrustManagerProvider.class);
        bind(SslContextFactory.class).to(MobiControlSslContextFactory.class);

        // The services' addresses by environment: none is known here; the setting SotiServices/ActivateUrl gives one.
        MapBinder.newMapBinder(binder(), String.class, String.class, Names.named("mobicontrolservices"));

        // Only the UNKNOWN request type has a handler here; a map lookup for any other type finds
        // nothing unless another module adds an entry.
        MapBinder.newMapBinder(binder(), GeneralReqType.class, GeneralRequestHandler.class)
                .addBinding(GeneralReqType.UNKNOWN).to(UnknownReqHandler.class);
    }

    /**
     * The message class of each type the server sends. Where two classes share a type number (25, 30), the
     * one whose handler is bound here is chosen.
     */
    private void bindMessages() {
        // Values are unscoped, so each time the map, or a provider from Map<Integer,
        // Provider<CommMsgBase>>, is injected, new message objects are made. Keys are the
        // CommMsgBase type constants; the handler map below uses the same keys.
        final MapBinder<Integer, CommMsgBase> messages = MapBinder.newMapBinder(binder(), Integer.class, CommMsgBase.class);
        messages.addBinding(CommMsgBase.COMM_MSGTYPE_PULSE).to(CommPulseMsg.class);
        messages.addBinding(CommMsgBase.COMM_ERROR_MSG).to(CommErrorMsg.class);
        messages.addBinding(CommMsgBase.COMM_DEVICE_INFO_MSG).to(CommDevInfoMsg.class);
        messages.addBinding(CommMsgBase.COMM_DEVICE_CONFIG_MSG).to(CommDevConfigMsg.class);
        messages.addBinding(CommMsgBase.DELTA_PACKAGE_LIST_MSG).to(CommDeltaPackageListMsg.class);
        messages.addBinding(CommMsgBase.FILE_BLOCK_MSG).to(CommFileBlockMsg.class);
        messages.addBinding(CommMsgBase.DEVICE_SCRIPT_MSG).to(CommScriptMsg.class);
        messages.addBinding(CommMsgBase.FILE_INFO_MSG).to(CommFileInfoMsg.class);
        messages.addBinding(CommMsgBase.DIRECTORY_INFO_MSG).to(CommDirectoryInfo.class);
        messages.addBinding(CommMsgBase.BINARY_DATA_MSG).to(CommBinaryDataMsg.class);
        messages.addBinding(CommMsgBase.DEVICE_GENERAL_REQ_MSG).to(CommGeneralReqMsg.class);
        messages.addBinding(CommMsgBase.CONTENT_INFO_MSG).to(CommContentInfoMsg.class);
        messages.addBinding(CommMsgBase.CONTENT_SYNC_MSG).to(CommContentSyncMsg.class);
        messages.addBinding(CommMsgBase.COMM_RC_MSG).to(CommRCMsg.class);
        messages.addBinding(CommMsgBase.COMM_FILE_REDIRECT_MSG).to(CommFileRedirectMsg.class);
    }

    /**
     * The handler of each type. The delta package list goes under its own type (24): its message's default type
     * is that of file info (30).
     */
    private void bindHandlers() {
        // TypeLiterals are needed because a class literal cannot express the wildcard type
        // MessageHandler<?>.
        final MapBinder<Integer, MessageHandler<?>> handlers = MapBinder.newMapBinder(binder(),
                new TypeLiteral<Integer>() { }, new TypeLiteral<MessageHandler<?>>() { });
        handlers.addBinding(CommMsgBase.COMM_MSGTYPE_PULSE).to(PulseHandler.class);
        handlers.addBinding(CommMsgBase.COMM_ERROR_MSG).to(ErrorMessageHandler.class);
        handlers.addBinding(CommMsgBase.COMM_DEVICE_CONFIG_MSG).to(AgentDeviceConfigHandler.class);
        handlers.addBinding(CommMsgBase.COMM_DEVICE_INFO_MSG).to(DeviceInfoHandler.class);
        handlers.addBinding(CommMsgBase.DEVICE_SCRIPT_MSG).to(ScriptHandler.class);
        handlers.addBinding(CommMsgBase.FILE_INFO_MSG).to(FileInfoHandler.class);
        handlers.addBinding(CommMsgBase.DIRECTORY_INFO_MSG).to(DirectoryInfoHandler.class);
        handlers.addBinding(CommMsgBase.FILE_BLOCK_MSG).to(FileBlockHandler.class);
        handlers.addBinding(CommMsgBase.BINARY_DATA_MSG).to(BinaryMessageHandler.class);
        handlers.addBinding(CommMsgBase.DELTA_PACKAGE_LIST_MSG).to(DeltaPackageListHandler.class);
        handlers.addBinding(CommMsgBase.DEVICE_GENERAL_REQ_MSG).to(DeviceGeneralReqMessageHandler.class);
        handlers.addBinding(CommMsgBase.CONTENT_INFO_MSG).to(ContentInfoHandler.class);
        handlers.addBinding(CommMsgBase.CONTENT_SYNC_MSG).to(ContentSyncHandler.class);
        // Every type bound in bindMessages also gets a handler here, except
        // COMM_DEVICE_CONFIG_MSG's message class and handler share a key but DeltaPackageList uses
        // its own key as noted above.
        handlers.addBinding(CommMsgBase.COMM_FILE_REDIRECT_MSG).to(FileRedirectHandler.class);
        // one instance: the raw buffers (MobicontrolRawBufferHandler) go to the engine the session request started
        handlers.addBinding(CommMsgBase.COMM_RC_MSG).to(RemoteControlHandler.class).in(Singleton.class);
    }

    /**
     * The strategy of each binary-data subtype (33): data collection's and TEM's pull and acknowledgement, the
     * PFX certificate echo and the message train; an unknown subtype is only answered.
     */
    private void bindBinaryDataStrategies() {
        // The map values are Class objects bound with toInstance, so the injector builds no
        // strategy here; whatever reads the map decides how to create one.
        final MapBinder<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> strategies = MapBinder.newMapBinder(
                binder(), new TypeLiteral<CommBinaryDataSubType>() { }, new TypeLiteral<Class<? extends BinaryDataMsgStrategy>>() { });
        // The unknown subtype gets an entry too, so a lookup for it finds the empty strategy
        // instead of nothing.
        strategies.addBinding(CommBinaryDataSubType.BT_UNKNOWN_DATA).toInstance(EmptyBinaryDataMsgStrategy.class);
        strategies.addBinding(CommBinaryDataSubType.BT_CERT_PFX).toInstance(PfxCertificateBinaryDataMsgStrategy.class);
        strategies.addBinding(CommBinaryDataSubType.BT_STATS_REQUEST).toInstance(BinaryCollectionStatRequest.class);
        strategies.addBinding(CommBinaryDataSubType.BT_STATS_RECEIVED).toInstance(BinaryDataStatReceived.class);
        strategies.addBinding(CommBinaryDataSubType.TEM_STATS_REQUEST).toInstance(BinaryDataTemStatRequest.class);
        strategies.addBinding(CommBinaryDataSubType.TEM_STATS_RECEIVED).toInstance(BinaryDataTemStatReceived.class);
        strategies.addBinding(CommBinaryDataSubType.MESSAGE_TRAIN).toInstance(MessageTrainBinaryDataMsgStrategy.class);
    }

    /**
     * The scope of the communication manager's background work: it lives as long as the agent, and one failed
     * job does not cancel the others.
     */
    @Provides
    @Singleton
    CoroutineScope provideAppScope() {
        // From Java the parent job has to be passed explicitly; null gives a root SupervisorJob.
        // The scope runs on Dispatchers.Default.
        return CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    }
}
