/*
 * Builds the script engine's Guice bindings in configure, which Guice calls while creating the
 * injector. The executor services are created there as fixed instances, so each annotated key
 * yields one shared executor for the process. Commands and apply handlers go into two string-keyed
 * maps, annotated @Commands and @ApplyHandlers. configureCommands fills the first map.
 * configureApplyHandlers and the public bindReportingProcessor add to the second, and other
 * modules can extend it by calling bindReportingProcessor with their own binder.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.comm.executor.FullCoreExecutor;
import net.quaritor.comm.executor.SingleCoreJsExecutor;
import net.quaritor.mobicontrol.apiservice.AddAllowedAppScriptCommand;
import net.quaritor.mobicontrol.apiservice.DelAllowedAppScriptCommand;
import net.quaritor.mobicontrol.agent.BaseConnectivityManager;
import net.quaritor.mobicontrol.agent.ConnectivityManager;
import net.quaritor.mobicontrol.agent.command.McPingCommand;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.cert.PersistentCertificateMetadataStorage;
import net.quaritor.mobicontrol.auth.command.ResetPasswordCommand;
import net.quaritor.mobicontrol.featurecontrol.DefaultDeviceFeatureProcessor;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.outofcontact.ApplyOutOfContactPolicyHandler;
import net.quaritor.mobicontrol.outofcontact.OutOfContact;
import net.quaritor.mobicontrol.outofcontact.OutOfContactPolicyProcessor;
import net.quaritor.mobicontrol.pipeline.ExceptionHandler;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.processor.FeatureName;
import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor;
import net.quaritor.mobicontrol.script.command.ActivateLicenseCommand;
import net.quaritor.mobicontrol.script.command.AgentWipeCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyHandlers;
import net.quaritor.mobicontrol.script.command.ChattyFilterCommand;
import net.quaritor.mobicontrol.script.command.CheckInCommand;
import net.quaritor.mobicontrol.script.command.CommentCommand;
import net.quaritor.mobicontrol.script.command.ConnectCommand;
import net.quaritor.mobicontrol.script.command.DisconnectCommand;
import net.quaritor.mobicontrol.script.command.EnableDisableLockdown;
import net.quaritor.mobicontrol.script.command.EraseRecordCommand;
import net.quaritor.mobicontrol.script.command.FileAccessCommand;
import net.quaritor.mobicontrol.script.command.GrantKeyPairToAppCommand;
import net.quaritor.mobicontrol.script.command.LogCommand;
import net.quaritor.mobicontrol.script.command.OnMissingApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.RecordEndCommand;
import net.quaritor.mobicontrol.script.command.RecordStartCommand;
import net.quaritor.mobicontrol.script.command.ReloadRootCaCommand;
import net.quaritor.mobicontrol.script.command.PendingActionCommand;
import net.quaritor.mobicontrol.script.command.PriorityInstallationCommand;
import net.quaritor.mobicontrol.script.command.ReportPayloadInstallationCommand;
import net.quaritor.mobicontrol.script.command.ReportingFeatureProcessorApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ReportingOnMissingApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.RequireMultipleGeofencePointsCommand;
import net.quaritor.mobicontrol.script.command.RestartAgentCommand;
import net.quaritor.mobicontrol.script.command.RevokeKeyPairFromAppCommand;
import net.quaritor.mobicontrol.script.command.SetAdvancedSettingsCommand;
import net.quaritor.mobicontrol.script.command.SleepCommand;
import net.quaritor.mobicontrol.script.command.SleepExCommand;
import net.quaritor.mobicontrol.script.command.WriteNativeProStringCommand;
import net.quaritor.mobicontrol.script.command.WriteProfStringCommand;
import net.quaritor.mobicontrol.script.command.WriteSecureProfStringCommand;
import net.quaritor.mobicontrol.script.command.file.CopyCommand;
import net.quaritor.mobicontrol.script.command.file.DeleteCommand;
import net.quaritor.mobicontrol.script.command.file.MkDirCommand;
import net.quaritor.mobicontrol.script.command.file.RemoveFolderCommand;
import net.quaritor.mobicontrol.script.javascriptengine.DefaultJavaScriptJobFactory;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptEngineApplyHandler;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptEngineManager;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptExecutorServiceLifecycleListener;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobFactory;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobScheduler;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptScopeRegistry;
import net.quaritor.mobicontrol.script.javascriptengine.RhinoJavaScriptEngineManager;
import net.quaritor.mobicontrol.script.javascriptengine.callback.JavaScriptCallbackRegistry;
import net.quaritor.mobicontrol.script.schedule.TaskScheduler;
import net.quaritor.mobicontrol.script.schedule.TaskSchedulerApplyHandler;
import net.quaritor.mobicontrol.script.schedule.TaskSchedulerProcessor;

/**
 * The script engine: the executors, the command and apply-handler maps and the JavaScript engine.
 */
@AfWReady
@Id("script")
public class ScriptModule extends AbstractModule {

    @Override
    protected void configure() {
        // This binding is unscoped, so each injection point gets a new DefaultScriptExecutor.
        bind(ScriptExecutor.class).to(DefaultScriptExecutor.class);
        // One instance: it serialises the runs and counts the tasks of its executor service.
        bind(LegacyScriptExecutor.class).in(Singleton.class);
        // A linked binding to the singleton above, so code that asks for
        // LegacyScriptDirectExecutor gets the same LegacyScriptExecutor instance.
        bind(LegacyScriptDirectExecutor.class).to(LegacyScriptExecutor.class);
        bind(UnsupportedCommandHandler.class).to(UnsupportedScriptCommandHandler.class);
        // Unscoped, and DefaultScriptFileExecutor injects the unscoped ScriptExecutor, so each
        // file executor gets its own DefaultScriptExecutor.
        bind(ScriptFileExecutor.class).to(DefaultScriptFileExecutor.class);
        // An instance binding: the executor object is created when configure runs, and that same
        // object is injected everywhere. Its single thread is named legacy-script.
        bind(ExecutorService.class).annotatedWith(LegacyScriptExecutorService.class)
                .toInstance(Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "legacy-script")));

        // Feature tasks run one after another; the pipeline's monitor and timers share the scheduled pool.
        bind(ExecutorService.class).annotatedWith(Pipeline.class)
                .toInstance(Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "pipeline")));
        // The pool size is the processor count at injector creation, for example 8 on an
        // eight-core device. Its threads get the default factory names, unlike the named
        // single-thread executors.
        bind(ScheduledExecutorService.class).annotatedWith(FullCoreExecutor.class)
                .toInstance(Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors()));
        // Singleton, so every user shares one pipeline instance.
        bind(ExecutionPipeline.class).in(Singleton.class);
        // Declares the set with no elements so that Set<ExceptionHandler> can be injected even
        // when no module contributes a handler. Other modules add their handlers to this same set.
        Multibinder.newSetBinder(binder(), ExceptionHandler.class);

        // The key pair commands find the certificate that the agent installed.
        bind(CertificateMetadataStorage.class).to(PersistentCertificateMetadataStorage.class);
        // connect and disconnect hand their service command to the agent's service on the bus.
        bind(ConnectivityManager.class).to(BaseConnectivityManager.class);
        bindJavaScriptEngine();
        // The map is injected as Map<String, ScriptCommand> annotated with @Commands. MapBinder
        // fails injector creation when two bindings use the same key, so a new command's name must
        // not match any existing name or alias.
        configureCommands(MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class, Commands.class));
        // bindReportingProcessor calls newMapBinder again with the same types and annotation, and
        // Guice merges all such calls into this one map.
        configureApplyHandlers(MapBinder.newMapBinder(binder(), String.class, ApplyCommandHandler.class, ApplyHandlers.class));
    }

    /**
     * Binds the JavaScript side. Each class bound as itself in Singleton scope gives one shared
     * instance per injector, whether it is requested directly or pulled in as a dependency.
     */
    private void bindJavaScriptEngine() {
        // A single thread, so the tasks on this executor run one at a time, in order of their due
        // time.
        bind(ScheduledExecutorService.class).annotatedWith(SingleCoreJsExecutor.class)
                .toInstance(Executors.newSingleThreadScheduledExecutor(runnable -> new Thread(runnable, "javascript")));
        // The interface key is singleton-scoped, so the Rhino-backed manager is shared wherever
        // JavaScriptEngineManager is injected.
        bind(JavaScriptEngineManager.class).to(RhinoJavaScriptEngineManager.class).in(Singleton.class);
        bind(JavaScriptJobFactory.class).to(DefaultJavaScriptJobFactory.class).in(Singleton.class);
        bind(JavaScriptJobScheduler.class).in(Singleton.class);
        bind(JavaScriptScopeRegistry.class).in(Singleton.class);
        bind(JavaScriptCallbackRegistry.class).in(Singleton.class);
        bind(JavaScriptExecutor.class).in(Singleton.class);
        bind(JavaScriptExecutorServiceLifecycleListener.class).in(Singleton.class);
    }

    /**
     * Static because it only uses the MapBinder it is given. Each addBinding maps one name
     * constant to a class. The targets are unscoped, so new command instances are built each time
     * the map is injected.
     */
    private static void configureCommands(final MapBinder<String, ScriptCommand> commands) {
        commands.addBinding(ApplyCommand.NAME).to(ApplyCommand.class);
        commands.addBinding(McPingCommand.NAME).to(McPingCommand.class);
        commands.addBinding(ChattyFilterCommand.NAME).to(ChattyFilterCommand.class);
        commands.addBinding(SetAdvancedSettingsCommand.NAME).to(SetAdvancedSettingsCommand.class);
        commands.addBinding(AgentWipeCommand.NAME).to(AgentWipeCommand.class);
        commands.addBinding(CheckInCommand.NAME).to(CheckInCommand.class);
        commands.addBinding(ConnectCommand.NAME).to(ConnectCommand.class);
        commands.addBinding(DisconnectCommand.NAME).to(DisconnectCommand.class);
        commands.addBinding(ReloadRootCaCommand.NAME).to(ReloadRootCaCommand.class);
        commands.addBinding(AddAllowedAppScriptCommand.NAME).to(AddAllowedAppScriptCommand.class);
        commands.addBinding(DelAllowedAppScriptCommand.NAME).to(DelAllowedAppScriptCommand.class);
        // Only CommentCommand's alias constant is bound here.
        commands.addBinding(CommentCommand.NAME_ALIAS).to(CommentCommand.class);
        commands.addBinding(LogCommand.NAME).to(LogCommand.class);
        commands.addBinding(SleepCommand.NAME).to(SleepCommand.class);
        commands.addBinding(SleepExCommand.NAME).to(SleepExCommand.class);
        commands.addBinding(WriteNativeProStringCommand.NAME).to(WriteNativeProStringCommand.class);
        commands.addBinding(RecordStartCommand.NAME).to(RecordStartCommand.class);
        commands.addBinding(RecordEndCommand.NAME).to(RecordEndCommand.class);
        commands.addBinding(EraseRecordCommand.NAME).to(EraseRecordCommand.class);
        commands.addBinding(MkDirCommand.NAME).to(MkDirCommand.class);
        // MkDirCommand can be reached under two names, NAME and NAME2, and both entries build the
        // same class.
        commands.addBinding(MkDirCommand.NAME2).to(MkDirCommand.class);
        commands.addBinding(GrantKeyPairToAppCommand.NAME).to(GrantKeyPairToAppCommand.class);
        commands.addBinding(RevokeKeyPairFromAppCommand.NAME).to(RevokeKeyPairFromAppCommand.class);
        commands.addBinding(WriteProfStringCommand.NAME).to(WriteProfStringCommand.class);
        commands.addBinding(WriteSecureProfStringCommand.NAME).to(WriteSecureProfStringCommand.class);
        commands.addBinding(CopyCommand.NAME).to(CopyCommand.class);
        commands.addBinding(DeleteCommand.NAME).to(DeleteCommand.class);
        commands.addBinding(RemoveFolderCommand.NAME).to(RemoveFolderCommand.class);
        // RemoveFolderCommand is bound the same way, under its name and under its alias.
        commands.addBinding(RemoveFolderCommand.NAME_ALIAS).to(RemoveFolderCommand.class);
        commands.addBinding(RestartAgentCommand.NAME).to(RestartAgentCommand.class);
        commands.addBinding(RequireMultipleGeofencePointsCommand.NAME).to(RequireMultipleGeofencePointsCommand.class);
        commands.addBinding(ReportPayloadInstallationCommand.NAME).to(ReportPayloadInstallationCommand.class);
        commands.addBinding(PriorityInstallationCommand.NAME).to(PriorityInstallationCommand.class);
        commands.addBinding(ResetPasswordCommand.NAME).to(ResetPasswordCommand.class);
        // A single class serves both NAME and UNLOCK_NAME.
        commands.addBinding(ResetPasswordCommand.UNLOCK_NAME).to(ResetPasswordCommand.class);
        commands.addBinding(ActivateLicenseCommand.NAME).to(ActivateLicenseCommand.class);
        commands.addBinding(EnableDisableLockdown.NAME).to(EnableDisableLockdown.class);
        commands.addBinding(PendingActionCommand.NAME).to(PendingActionCommand.class);
        commands.addBinding(FileAccessCommand.NAME).to(FileAccessCommand.class);
    }

    /**
     * Not static, because it makes plain bind calls alongside the map entries.
     */
    private void configureApplyHandlers(final MapBinder<String, ApplyCommandHandler> handlers) {
        // A plain binding, not a map entry; OnMissingApplyCommandHandler resolves to the reporting
        // variant.
        bind(OnMissingApplyCommandHandler.class).to(ReportingOnMissingApplyCommandHandler.class);
        handlers.addBinding(JavaScriptEngineApplyHandler.NAME).to(JavaScriptEngineApplyHandler.class);

        // The @TaskScheduler ReportingFeatureProcessor key links to TaskSchedulerProcessor. The
        // next line scopes that class as a singleton, so the annotated key and
        // TaskSchedulerProcessor itself yield the same instance.
        bind(ReportingFeatureProcessor.class).annotatedWith(TaskScheduler.class).to(TaskSchedulerProcessor.class);
        bind(TaskSchedulerProcessor.class).in(Singleton.class);
        // The apply handler is unscoped, so each injection of the map brings a fresh one.
        handlers.addBinding(TaskSchedulerApplyHandler.NAME).to(TaskSchedulerApplyHandler.class);

        // The out-of-contact policy runs its scripts while the agent has no connection.
        bind(ReportingFeatureProcessor.class).annotatedWith(OutOfContact.class).to(OutOfContactPolicyProcessor.class);
        // Paired the same way as the task scheduler: the @OutOfContact key and
        // OutOfContactPolicyProcessor share one instance.
        bind(OutOfContactPolicyProcessor.class).in(Singleton.class);
        handlers.addBinding(ApplyOutOfContactPolicyHandler.NAME).to(ApplyOutOfContactPolicyHandler.class);

        // The map entry under FeatureName.AUTHENTICATION wraps PasswordPolicyProcessor, and the
        // entry under FeatureName.DEVICE_FEATURE wraps DefaultDeviceFeatureProcessor.
        bindReportingProcessor(binder(), FeatureName.AUTHENTICATION, PasswordPolicyProcessor.class);
        bindReportingProcessor(binder(), FeatureName.DEVICE_FEATURE, DefaultDeviceFeatureProcessor.class);
    }

    /**
     * A feature whose processor has no handler of its own is applied (or wiped) through the processor.
     */
    public static void bindReportingProcessor(final Binder binder, final String featureName,
                                              final Class<? extends ReportingFeatureProcessor> processorClass) {
        // A provider obtained during configuration can only be used once the injector exists. That
        // is why get is called inside the lambda and not here.
        final Provider<? extends ReportingFeatureProcessor> processor = binder.getProvider(processorClass);
        // Each provision of the map builds a new ReportingFeatureProcessorApplyCommandHandler. The
        // processor it wraps is shared only if the processor class has its own singleton scope.
        // Calling this twice with the same featureName, from any module, makes injector creation
        // fail on the duplicate key.
        MapBinder.newMapBinder(binder, String.class, ApplyCommandHandler.class, ApplyHandlers.class)
                .addBinding(featureName).toProvider(() -> new ReportingFeatureProcessorApplyCommandHandler(processor.get()));
    }
}
