/*
 * Wires the card-reader SDK's object graph with Dagger. A Factory takes an Android Context and
 * builds one component. The component's initialize() creates one provider per binding, and a
 * single SwitchingProvider class maps each numeric id to the code that constructs that type.
 * Scoped bindings are wrapped in DoubleCheck (one in SingleCheck), so every caller shares one
 * instance per component, while most private factory methods build a new object on every call.
 * Public accessors hand out those objects, and the inject(...) methods fill fields of activities,
 * fragments, adapters and other classes created elsewhere, using their MembersInjector helpers.
 */
package com.fenvevo.merchant.reader.di.dagger;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.gson.Gson;
import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.analytics.observability.FirebaseWrapper;
import com.fenvevo.base.common.affiliate.AffiliateHelper;
import com.fenvevo.base.common.config.AppConfigProvider;
import com.fenvevo.base.common.config.BuildConfiguration;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.config.LoginStateProvider;
import com.fenvevo.base.common.config.UserDetailsProvider;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.di.HiltBaseCommonEventBusModule_Companion_ProvideEventBusFactory;
import com.fenvevo.base.common.di.HiltBaseCommonModule_Companion_ProvideContextFactory;
import com.fenvevo.base.common.di.HiltBaseCommonModule_Companion_ProvideSharedPreferencesFactory;
import com.fenvevo.base.common.di.HiltBaseSerializationModule_Companion_ProvideGsonFactory;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.base.common.environment.EnvironmentProvider;
import com.fenvevo.base.common.environment.EnvironmentStorage;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.featureflag.FeatureFlagPreferenceManager;
import com.fenvevo.base.common.featureflag.FeatureFlagProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.base.common.location.LocationServicesHealthTracker;
import com.fenvevo.base.common.network.UriWrapper;
import com.fenvevo.base.common.permission.AppPermissionSettings;
import com.fenvevo.base.common.permission.PermissionDialogHelper;
import com.fenvevo.base.common.permission.PermissionManager;
import com.fenvevo.base.common.permission.PermissionPreferenceStorage;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.base.common.storage.PreferenceStorageBuilder;
import com.fenvevo.base.common.token.AccessTokenChecker;
import com.fenvevo.base.common.token.ExpiredTokenHandler;
import com.fenvevo.base.common.util.LocaleUtils;
import com.fenvevo.base.common.util.OSUtils;
import com.fenvevo.base.common.util.UrlUtils;
import com.fenvevo.base.common.util.WebUtil;
import com.fenvevo.base.network.di.HiltBaseNetworkModule_Companion_ProvideOkHttpClientFactory;
import com.fenvevo.base.network.helper.BypassSSLHelper;
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider;
import com.fenvevo.identity.auth.api.token.provider.TokenProvider;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.ReaderModuleCoreState_MembersInjector;
import com.fenvevo.merchant.reader.TipOnCardReaderHelper;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsActivity;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsActivity_MembersInjector;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsViewModel;
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsNotificationModal;
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsNotificationModal_MembersInjector;
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner;
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner_MembersInjector;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.CardReaderBTSmartDiscoveryController;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;
import com.fenvevo.merchant.reader.controllers.EmvCardReaderController;
import com.fenvevo.merchant.reader.controllers.FirmwareDownloadController;
import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.controllers.UsbDiscoveryController;
import com.fenvevo.merchant.reader.di.dagger.modules.DaggerSDKSingletonModule_Companion_ProvideBuildConfigurationFactory;
import com.fenvevo.merchant.reader.di.dagger.modules.DaggerSDKSingletonModule_Companion_ProvideImageLoaderFactory;
import com.fenvevo.merchant.reader.di.dagger.modules.DaggerSDKSingletonModule_Companion_ProvideUserDetailsProviderFactory;
import com.fenvevo.merchant.reader.di.hilt.HiltReaderDependenciesSingletonModule_Companion_ProvideJsonRpcHttpReaderClientFactory;
import com.fenvevo.merchant.reader.di.hilt.HiltReaderDependenciesSingletonModule_Companion_ProvideLocationManagerFactory;
import com.fenvevo.merchant.reader.di.hilt.HiltReaderDependenciesSingletonModule_Companion_ProvideUsbManagerFactory;
import com.fenvevo.merchant.reader.di.hilt.HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory;
import com.fenvevo.merchant.reader.di.hilt.HiltReaderReceiptModule_Companion_ProvideReceiptServiceFactory;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderTileHelper;
import com.fenvevo.merchant.reader.helpers.EndpointResolver;
import com.fenvevo.merchant.reader.helpers.MergedCheckoutFeatureFlag;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.helpers.TransactionStatusScreenFeatureFlag;
import com.fenvevo.merchant.reader.helpers.TransactionStatusScreenMigrationHelper;
import com.fenvevo.merchant.reader.helpers.TransactionSuccessScreenFactory;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.authlogin.LoginViewModel;
import com.fenvevo.merchant.reader.identitylib.authlogin.RegisterSsoFeatureFlag;
import com.fenvevo.merchant.reader.identitylib.helpers.AccessTokenHelper;
import com.fenvevo.merchant.reader.identitylib.helpers.ExpiredTokenCallback;
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;
import com.fenvevo.merchant.reader.identitylib.helpers.UserLoginStateProvider;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.models.RegisterRemoteConfig;
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker;
import com.fenvevo.merchant.reader.identitylib.observability.RegisterSerialNumberTracking;
import com.fenvevo.merchant.reader.identitylib.stub.StubAuthRequestProvider;
import com.fenvevo.merchant.reader.identitylib.stub.StubIdentityObservabilityLogger;
import com.fenvevo.merchant.reader.identitylib.stub.StubLoginFlowTracker;
import com.fenvevo.merchant.reader.identitylib.stub.StubMigrationRepository;
import com.fenvevo.merchant.reader.identitylib.stub.StubTokenProvider;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity_MembersInjector;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.AppAuthRequestConfigProvider;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.ReaderMfaPreferenceStorage;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity_MembersInjector;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginViewModel;
import com.fenvevo.merchant.reader.identitylib.util.Utils;
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcReaderClient;
import com.fenvevo.merchant.reader.jsonRpcUtilities.jsonEnvelope_MembersInjector;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger;
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLoggerStub;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.monitoring.reader.stub.ReaderObservabilityAdapterStub;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction_MembersInjector;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.network.rpcReaderManager_Factory;
import com.fenvevo.merchant.reader.paymentinitiation.CancelConsentUnauthenticatedUseCase;
import com.fenvevo.merchant.reader.platform.NotificationPermissionSDK;
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissionsUseCase;
import com.fenvevo.merchant.reader.plugandplay.UsbPowerCycleManager;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter_Factory;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter_MembersInjector;
import com.fenvevo.merchant.reader.presenter.ReceiptPresenter;
import com.fenvevo.merchant.reader.print.PrintFailureReasonMessageMapper;
import com.fenvevo.merchant.reader.tracking.ReaderCheckoutTracking;
import com.fenvevo.merchant.reader.tracking.ReaderFirmwareUpdateTracking;
import com.fenvevo.merchant.reader.tracking.stub.AnalyticsTrackerStub;
import com.fenvevo.merchant.reader.tracking.stub.FirebaseWrapperStub;
import com.fenvevo.merchant.reader.tracking.stub.OptimizelyStub;
import com.fenvevo.merchant.reader.tracking.stub.OtelOkhttpFactoryStub;
import com.fenvevo.merchant.reader.tracking.stub.RemoteConfigurationStub;
import com.fenvevo.merchant.reader.tracking.stub.RemoteConfigurationStub_Factory;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingPresenter;
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity;
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothResetInstructionsFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothResetInstructionsFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothSetupInstructionsFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothSetupInstructionsFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtConnectionFailureFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtConnectionFailureFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetHomeFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetHomeFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.PinPlusBtToggleFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.PinPlusBtToggleFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderNotFoundFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderNotFoundFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderSelectionFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderSelectionFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBluetoothResetInstructionsUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBluetoothSetupInstructionsUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtConnectionFailureUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtResetOptionUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetNextTroubleshootingStepUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderNotFoundUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderSelectionIconUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetTroubleshootedReaderArrayByCountryUseCase;
import com.fenvevo.merchant.reader.ui.FeatureSettingsUpdateHandler;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity_MembersInjector;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity_MembersInjector;
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity_MembersInjector;
import com.fenvevo.merchant.reader.ui.activities.PaymentSettingsActivity;
import com.fenvevo.merchant.reader.ui.adapters.ListSelectionAdapter;
import com.fenvevo.merchant.reader.ui.adapters.ListSelectionAdapter_ViewHolder_MembersInjector;
import com.fenvevo.merchant.reader.ui.adapters.PaymentSettingAdapter;
import com.fenvevo.merchant.reader.ui.adapters.PaymentSettingAdapter_MembersInjector;
import com.fenvevo.merchant.reader.ui.animations.CheckoutAnimationController;
import com.fenvevo.merchant.reader.ui.fragments.ApplicationSelectionFragment;
import com.fenvevo.merchant.reader.ui.fragments.ApplicationSelectionFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.CardReaderPaymentFragment;
import com.fenvevo.merchant.reader.ui.fragments.CardReaderPaymentFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.ListSelectionFragment;
import com.fenvevo.merchant.reader.ui.fragments.ListSelectionFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PaymentSettingsFragment;
import com.fenvevo.merchant.reader.ui.fragments.PaymentSettingsFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBluetoothDiscoveryFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBluetoothDiscoveryFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBtMoreHelpFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBtMoreHelpFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusErrorFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusErrorFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadFailedFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadFailedFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadOngoingFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadOngoingFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusOverlayPageFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusOverlayPageFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusSelectBtSmartDiscoveryFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusSelectBtSmartDiscoveryFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment;
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.SignatureFragment;
import com.fenvevo.merchant.reader.ui.fragments.SignatureFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.TxFailedFragment;
import com.fenvevo.merchant.reader.ui.fragments.TxFailedFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment;
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.mapper.CardReaderTileMapper;
import com.fenvevo.merchant.reader.ui.mapper.MerchantActivationCodeMapper;
import com.fenvevo.merchant.reader.ui.mapper.ToggleHeaderMapper;
import com.fenvevo.merchant.reader.ui.views.ClearableAutoCompleteTextView;
import com.fenvevo.merchant.reader.usecase.GetBaseSupportUrlByCountryUseCase;
import com.fenvevo.merchant.reader.usecase.GetCardReaderPageIconUseCase;
import com.fenvevo.merchant.reader.usecase.GetCardReaderSetupActivityIntentUseCase;
import com.fenvevo.merchant.reader.usecase.GetMobileDeviceTypeUseCase;
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase;
import com.fenvevo.merchant.reader.usecase.ToggleBluetoothUseCase;
import com.fenvevo.merchant.reader.util.FirmwareUpdateUtil;
import com.fenvevo.merchant.reader.util.LogoutReaderUtils;
import com.fenvevo.merchant.reader.util.NetworkUtils;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;
import com.fenvevo.merchant.reader.viewmodels.CardReaderPageViewModel;
import com.fenvevo.migration.MigrationTrialHelper;
import com.fenvevo.migration.MigrationTrialRepository;
import com.fenvevo.optimizely.Optimizely;
import com.fenvevo.print.contract.ReceiptPrintingHelperApi;
import com.fenvevo.print.contract.ReceiptPrintingHelperStub;
import com.fenvevo.print.contract.helper.FailureReasonStringMapper;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.receipts.core.ReceiptsService;
import com.fenvevo.txresult.api.TxResultApi;
import com.fenvevo.txresult.api.autoreceipt.AutoReceiptFeatureFlag;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * The raw Provider casts in initialize() let a provider of a concrete class fill a field typed as
 * an interface provider. These suppressions keep those raw and unchecked conversions, and the
 * casts in SwitchingProvider.get(), from raising warnings.
 */
@SuppressWarnings({
        "unchecked",
        "rawtypes",
})
public final class DaggerReaderSDKSingletonComponent {
  // Not instantiable; the graph is reached only through factory().
  private DaggerReaderSDKSingletonComponent() {
  }

  // Each call returns a fresh Factory. Every create() builds an independent graph with its own set
  // of singletons, so code that expects shared state must keep and reuse one component instance
  // rather than creating another.
  public static ReaderSDKSingletonComponent.Factory factory() {
    return new Factory();
  }

  // Sole route to a component: create() takes the only external input the graph needs, an Android
  // Context, and everything else is built from it or from parameterless constructors and module
  // methods.
  public static final class Factory implements ReaderSDKSingletonComponent.Factory {
    @Override
    public ReaderSDKSingletonComponent create(Context context) {
      // A null Context is rejected here, before any provider exists. Dagger's checkNotNull throws
      // NullPointerException, so failure happens at creation time rather than later inside an
      // unrelated get() that needs the context.
      Preconditions.checkNotNull(context);
      // The returned component is fully wired but has built nothing yet; every object is created
      // on its first request.
      return new ReaderSDKSingletonComponentImpl(context);
    }

    /**
     * Private so that instances come only from factory().
     */
    private Factory() {
    }
  }

  // Holds one Provider field per binding plus the raw context. Every field is assigned once in
  // initialize(), during construction, and only read afterwards. Scoped objects live exactly as
  // long as this component instance, so dropping the component and creating another yields fresh
  // singletons.
  public static final class ReaderSDKSingletonComponentImpl implements ReaderSDKSingletonComponent {
    /**
     * For interface bindings the fields come in pairs: an unwrapped SwitchingProvider for the
     * concrete class (for example analyticsTrackerStubProvider) and a bind... field that wraps it
     * in DoubleCheck. Only the bind... field is ever read outside initialize(), which is what
     * keeps each concrete class a single instance.
     */
    private Provider<AffiliateModel> affiliateModelProvider;

    private Provider<AnalyticsTrackerStub> analyticsTrackerStubProvider;

    private Provider<AppConfigProvider> appConfigProvider;

    private Provider<AutoReceiptFeatureFlag> autoReceiptFeatureFlagProvider;

    private Provider<AffiliateHelper> bindAffiliateHelperProvider;

    private Provider<Analytics> bindAnalyticsProvider;

    private Provider<AuthRequestProvider> bindAuthRequestProvider;

    private Provider<ConfigProvider> bindConfigProvider;

    private Provider<EnvironmentHandler> bindEnvironmentHandlerProvider;

    /**
     * Exposed through failureReasonStringMapper(); filled by the mapper at id 32, cached as one
     * instance.
     */
    private Provider<FailureReasonStringMapper> bindFailuresReasonStringMapperProvider;

    private Provider<FirebaseWrapper> bindFirebaseWrapperProvider;

    /**
     * Typed as the JsonRpcLogger interface; the JSON-RPC client binding (id 12) is its only
     * reader.
     */
    private Provider<JsonRpcLogger> bindJsonRpcLoggerStubProvider;

    private Provider<LoginFlowTracker> bindLoginFlowTrackerProvider;

    private Provider<MigrationTrialRepository> bindMigrationTrialRepositoryProvider;

    private Provider<Optimizely> bindOptimizelyProvider;

    private Provider<PermissionUtils> bindPermissionUtilsProvider;

    /**
     * Typed as the observability adapter interface and read by many screens, controllers and
     * trackers; all of them receive the same cached object from id 14.
     */
    private Provider<ReaderObservabilityAdapterApi> bindReaderObservabilityAdapterStubProvider;

    private Provider<ReceiptPrintingHelperApi> bindReceiptPrinterInterfaceProvider;

    private Provider<RemoteConfig> bindRemoteConfigProvider;

    /**
     * Passed to the rpc manager (id 10) as a Provider rather than a value, and resolved directly
     * only by the receipt-service binding (id 46).
     */
    private Provider<TokenProvider> bindTokenProvider;

    private Provider<BluetoothStateChangeHelper> bluetoothStateChangeHelperProvider;

    private Provider<BtTroubleshootingModel> btTroubleshootingModelProvider;

    private Provider<CancelConsentUnauthenticatedUseCase> cancelConsentUnauthenticatedUseCaseProvider;

    private Provider<CardReaderBTSmartDiscoveryController> cardReaderBTSmartDiscoveryControllerProvider;

    private Provider<CardReaderHelper> cardReaderHelperProvider;

    private Provider<CardReaderMetricsHelper> cardReaderMetricsHelperProvider;

    private Provider<CardReaderPaymentFlowController> cardReaderPaymentFlowControllerProvider;

    private Provider<CardReaderSetupController> cardReaderSetupControllerProvider;

    private Provider<EmvCardReaderController> emvCardReaderControllerProvider;

    private Provider<EndpointResolver> endpointResolverProvider;

    private Provider<EnvironmentProvider> environmentProvider;

    private Provider<EventBusWrapper> eventBusWrapperProvider;

    private Provider<FirebaseWrapperStub> firebaseWrapperStubProvider;

    private Provider<IdentityModel> identityModelProvider;

    private Provider<IdentityPreferencesManager> identityPreferencesManagerProvider;

    private Provider<JsonRpcLoggerStub> jsonRpcLoggerStubProvider;

    private Provider<LocationServicesHealthTracker> locationServicesHealthTrackerProvider;

    private Provider<LoginIntentProvider> loginIntentProvider;

    private Provider<OptimizelyStub> optimizelyStubProvider;

    private Provider<PaymentController> paymentControllerProvider;

    private Provider<PermissionDialogHelper> permissionDialogHelperProvider;

    private Provider<PermissionManager> permissionManagerProvider;

    private Provider<PrintFailureReasonMessageMapper> printFailureReasonMessageMapperProvider;

    /**
     * Cached BuildConfiguration from the module method at id 2; read only while constructing
     * AppConfigProvider (id 1).
     */
    private Provider<BuildConfiguration> provideBuildConfigurationProvider;

    /**
     * Application-level Context produced by the module method at id 6 from the raw context, cached
     * once. Most bindings take the context from here.
     */
    private Provider<Context> provideContextProvider;

    private Provider<DeviceInformation> provideDeviceInformationProvider;

    private Provider<EventBus> provideEventBusProvider;

    private Provider<Gson> provideGsonProvider;

    private Provider<ImageLoader> provideImageLoaderProvider;

    private Provider<JsonRpcReaderClient> provideJsonRpcHttpReaderClientProvider;

    private Provider<LocationManager> provideLocationManagerProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    /**
     * Left unscoped: each get() runs id 46 and returns a new ReceiptsService. The provider object
     * itself, not an instance, is handed to the payment-flow controller (id 45), so that
     * controller decides when, and how often, a receipt service is built.
     */
    private Provider<ReceiptsService> provideReceiptServiceProvider;

    private Provider<UsbManager> provideUsbManagerProvider;

    private Provider<UserDetailsProvider> provideUserDetailsProvider;

    private Provider<ReaderAffiliateHelper> readerAffiliateHelperProvider;

    private Provider<ReaderConfigurationModel> readerConfigurationModelProvider;

    private Provider<ReaderCoreManager> readerCoreManagerProvider;

    /**
     * The only binding wrapped in SingleCheck instead of DoubleCheck. It caches after the first
     * get() but does not lock, so concurrent first calls could each build a
     * ReaderMfaPreferenceStorage before one is cached.
     */
    private Provider<ReaderMfaPreferenceStorage> readerMfaPreferenceStorageProvider;

    private Provider<ReaderObservabilityAdapterStub> readerObservabilityAdapterStubProvider;

    private Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

    private Provider<ReaderQualityIndicatorEventHandler> readerQualityIndicatorEventHandlerProvider;

    private Provider<ReceiptPrintingHelperStub> receiptPrintingHelperStubProvider;

    private Provider<RegisterSerialNumberTracking> registerSerialNumberTrackingProvider;

    private Provider<RemoteConfigurationStub> remoteConfigurationStubProvider;

    /**
     * Cached rpc manager shared by login screens, payment screens, controllers and logout
     * utilities; building it resolves the identity model and JSON-RPC client.
     */
    private Provider<rpcReaderManager> rpcReaderManagerProvider;

    private Provider<StubAuthRequestProvider> stubAuthRequestProvider;

    private Provider<StubLoginFlowTracker> stubLoginFlowTrackerProvider;

    private Provider<StubMigrationRepository> stubMigrationRepositoryProvider;

    private Provider<StubTokenProvider> stubTokenProvider;

    private Provider<TipOnCardReaderHelper> tipOnCardReaderHelperProvider;

    /**
     * Single TxResultApi shared by the public accessor, the API-driven payment activity and the
     * transaction-status helpers built for it.
     */
    private Provider<TxResultApi> txResultApiProvider;

    /**
     * Alias of this, passed to every SwitchingProvider so each can reach the component's fields
     * and factory methods when get() later runs.
     */
    private final ReaderSDKSingletonComponentImpl readerSDKSingletonComponentImpl = this;

    /**
     * Raw Context from create(). deviceUuidFactory(), sharedPreferences(), usbPowerCycleManager()
     * and the UsbManager and device-information bindings read it directly; the rest go through
     * provideContextProvider.
     */
    private final Context context;

    /**
     * The context field is set before initialize(), and initialize() only assigns providers.
     * Nothing is constructed during construction, so a misconfigured binding fails on its first
     * get(), not here.
     */
    private ReaderSDKSingletonComponentImpl(Context context) {
      this.context = context;
      initialize(context);
    }

    /**
     * Builds a new AccessTokenHelper on every call from the cached remote config, identity
     * preferences and rpc manager plus a fresh login toggle and a fresh observability logger.
     * accessTokenChecker() returns it, so two callers get two helpers that share the same
     * underlying singletons.
     */
    private AccessTokenHelper accessTokenHelper() {
      return new AccessTokenHelper(bindRemoteConfigProvider.get(), identityPreferencesManagerProvider.get(), new StubIdentityObservabilityLogger(), identityAuthLoginToggle(), rpcReaderManagerProvider.get());
    }

    /**
     * New on every call. LocaleUtils and UriWrapper are constructed inline, and MFA preference
     * storage comes from the SingleCheck provider. Both login view-model factories call this, so
     * each factory holds its own config provider built from the same context, device information
     * and config.
     */
    private AppAuthRequestConfigProvider appAuthRequestConfigProvider() {
      return new AppAuthRequestConfigProvider(provideContextProvider.get(), provideDeviceInformationProvider.get(), bindConfigProvider.get(), new LocaleUtils(), readerMfaPreferenceStorageProvider.get(), new UriWrapper());
    }

    /**
     * New factory each time the auto-receipt settings screen is injected; the analytics tracker,
     * identity model and event bus wrapper it captures are component-wide singletons.
     */
    private AutoReceiptSettingsViewModel.AutoReceiptsViewModelFactory autoReceiptsViewModelFactory() {
      return new AutoReceiptSettingsViewModel.AutoReceiptsViewModelFactory(bindAnalyticsProvider.get(), identityModelProvider.get(), eventBusWrapperProvider.get());
    }

    /**
     * Unscoped: a new BluetoothHelper on each call, built from the cached context and config
     * provider. Instances differ but read the same inputs. It feeds the presenter, the setup and
     * discovery controllers, the tile helper, the reader core manager and several Bluetooth
     * fragments, each with its own copy.
     */
    private BluetoothHelper bluetoothHelper() {
      return new BluetoothHelper(provideContextProvider.get(), bindConfigProvider.get());
    }

    /**
     * Unscoped, so every fragment or activity that is injected gets its own presenter. The
     * BtTroubleshootingModel passed in (id 42), along with the preferences, helper, analytics,
     * observability and event bus, is the same cached object for all of them.
     */
    private BtTroubleshootingPresenter btTroubleshootingPresenter() {
      return new BtTroubleshootingPresenter(readerConfigurationModelProvider.get(), readerPreferencesManagerProvider.get(), cardReaderHelperProvider.get(), bindAnalyticsProvider.get(), bindReaderObservabilityAdapterStubProvider.get(), btTroubleshootingModelProvider.get(), eventBusWrapperProvider.get());
    }

    /**
     * Called only from the OkHttp client binding (id 16). Because that client is cached with
     * DoubleCheck, this helper and the FeatureUtils it builds are created once per component.
     */
    private BypassSSLHelper bypassSSLHelper() {
      return new BypassSSLHelper(bindConfigProvider.get(), featureUtils());
    }

    /**
     * Unscoped. Each call builds two NetworkUtils (one passed directly, one inside
     * FirmwareDownloadController), a new firmware tracking object and a new download controller.
     * The quality handler, helper, core manager, rpc manager, event bus, preferences and remote
     * config are singletons. The presenter (twice), every tile helper and the setup activity each
     * end up with their own controller.
     */
    private CardReaderFirmwareUpdateController cardReaderFirmwareUpdateController() {
      return new CardReaderFirmwareUpdateController(readerQualityIndicatorEventHandlerProvider.get(), cardReaderHelperProvider.get(), readerCoreManagerProvider.get(), rpcReaderManagerProvider.get(), networkUtils(), firmwareDownloadController(), eventBusWrapperProvider.get(), readerPreferencesManagerProvider.get(), readerFirmwareUpdateTracking(), bindRemoteConfigProvider.get());
    }

    /**
     * Reached only while ReaderCoreManager (id 23) is first built, so one CardReaderManager exists
     * per component. It takes the raw EventBus, not the wrapper, but id 22 is cached, so this is
     * the same bus the EventBusWrapper holds.
     */
    private CardReaderManager cardReaderManager() {
      return new CardReaderManager(provideContextProvider.get(), provideEventBusProvider.get(), bindRemoteConfigProvider.get(), bindConfigProvider.get());
    }

    /**
     * Each call builds the tile helper three times: once directly, and once inside each of
     * cardReaderTileMapper() and toggleHeaderMapper(). Each copy comes with its own
     * BluetoothHelper and firmware-update controller. The configuration model, core manager and
     * preferences are shared singletons, and the troubleshooting-step use case is new.
     */
    private CardReaderPageViewModel.CardReaderPageViewModelFactory cardReaderPageViewModelFactory() {
      return new CardReaderPageViewModel.CardReaderPageViewModelFactory(readerConfigurationModelProvider.get(), cardReaderTileMapper(), merchantActivationCodeMapper(), toggleHeaderMapper(), readerCoreManagerProvider.get(), cardReaderTileHelper(), readerPreferencesManagerProvider.get(), new GetNextTroubleshootingStepUseCase());
    }

    /**
     * Constructs through the presenter's factory, then runs member injection, which writes the
     * same kinds of dependencies into its fields again. Scoped ones are identical both times.
     * Unscoped ones (BluetoothHelper, firmware-update controller, checkout tracking, USB discovery
     * controller, USB identifier) are built a second time, so injected fields and constructor
     * arguments refer to different objects of those types.
     */
    private CardReaderPresenter cardReaderPresenter() {
      return injectCardReaderPresenter(CardReaderPresenter_Factory.newInstance(bluetoothHelper(), cardReaderBTSmartDiscoveryControllerProvider.get(), emvCardReaderControllerProvider.get(), cardReaderPaymentFlowControllerProvider.get(), paymentControllerProvider.get(), readerCoreManagerProvider.get(), cardReaderFirmwareUpdateController(), readerPreferencesManagerProvider.get(), bindReaderObservabilityAdapterStubProvider.get(), bindAnalyticsProvider.get(), cardReaderMetricsHelperProvider.get(), readerCheckoutTracking(), cardReaderHelperProvider.get(), provideLocationManagerProvider.get(), bindConfigProvider.get(), tipOnCardReaderHelperProvider.get(), readerQualityIndicatorEventHandlerProvider.get(), identityModelProvider.get(), usbDiscoveryController(), eventBusWrapperProvider.get(), new GetNextTroubleshootingStepUseCase(), soloUsbIdentifier()));
    }

    /**
     * Unscoped. Each instance brings its own BluetoothHelper, firmware-update controller,
     * page-icon use case and marketing-name use case, while sharing the core manager, identity
     * model, card reader helper and preferences.
     */
    private CardReaderTileHelper cardReaderTileHelper() {
      return new CardReaderTileHelper(readerCoreManagerProvider.get(), bluetoothHelper(), identityModelProvider.get(), cardReaderHelperProvider.get(), readerPreferencesManagerProvider.get(), cardReaderFirmwareUpdateController(), new GetCardReaderPageIconUseCase(), getReaderMarketingNameUseCase());
    }

    /**
     * New mapper per call, wrapping yet another tile helper, so its tile data is computed from
     * that helper's own controllers over shared singletons.
     */
    private CardReaderTileMapper cardReaderTileMapper() {
      return new CardReaderTileMapper(provideContextProvider.get(), cardReaderTileHelper(), readerPreferencesManagerProvider.get());
    }

    /**
     * Builds its own USB identifier. Within usbDiscoveryController() the identifier handed to the
     * controller and the one inside this use case are therefore distinct objects over the same
     * context and UsbManager.
     */
    private CheckUsbPermissionsUseCase checkUsbPermissionsUseCase() {
      return new CheckUsbPermissionsUseCase(provideContextProvider.get(), soloUsbIdentifier());
    }

    /**
     * Uses the raw context field. It is called only from id 0, so with the identity model cached
     * one factory is created per component.
     */
    private Utils.DeviceUuidFactory deviceUuidFactory() {
      return new Utils.DeviceUuidFactory(context);
    }

    /**
     * Reached only from the EnvironmentProvider binding (id 18), which is cached as the
     * environment handler, so one storage exists per component, built on a new
     * PreferenceStorageBuilder.
     */
    private EnvironmentStorage environmentStorage() {
      return new EnvironmentStorage(preferenceStorageBuilder());
    }

    /**
     * New callback per expiredTokenHandler() call; every instance holds the same cached login
     * intent provider.
     */
    private ExpiredTokenCallback expiredTokenCallback() {
      return new ExpiredTokenCallback(loginIntentProvider.get());
    }

    /**
     * Unscoped. Every featureUtils() call builds a new manager on top of what sharedPreferences()
     * returns and a new FeatureFlagProvider, so flag values come from storage, not from state held
     * in these objects.
     */
    private FeatureFlagPreferenceManager featureFlagPreferenceManager() {
      return new FeatureFlagPreferenceManager(sharedPreferences(), featureFlagProvider());
    }

    /**
     * Built twice per featureUtils() call, once for the preference manager and once for
     * FeatureUtils itself. Both copies read the same cached config provider.
     */
    private FeatureFlagProvider featureFlagProvider() {
      return new FeatureFlagProvider(bindConfigProvider.get());
    }

    /**
     * New handler each time the card reader page activity is injected, wrapping the shared
     * configuration model and rpc manager.
     */
    private FeatureSettingsUpdateHandler featureSettingsUpdateHandler() {
      return new FeatureSettingsUpdateHandler(readerConfigurationModelProvider.get(), rpcReaderManagerProvider.get());
    }

    /**
     * Reached from every USB identifier, the SSL bypass helper and the transaction-status flag.
     * Each of them gets its own FeatureUtils, together with a preference manager and two flag
     * providers.
     */
    private FeatureUtils featureUtils() {
      return new FeatureUtils(featureFlagPreferenceManager(), featureFlagProvider());
    }

    /**
     * Receives its own NetworkUtils, distinct from the one the firmware-update controller takes
     * directly, though both use the same resolver and OkHttp client.
     */
    private FirmwareDownloadController firmwareDownloadController() {
      return new FirmwareDownloadController(networkUtils());
    }

    /**
     * Only the setup activity receives this; new per injection, over the cached card reader helper
     * and remote config.
     */
    private FirmwareUpdateUtil firmwareUpdateUtil() {
      return new FirmwareUpdateUtil(cardReaderHelperProvider.get(), bindRemoteConfigProvider.get());
    }

    /**
     * Used by three troubleshooting fragments. Each injection creates a new use case around the
     * shared identity model, which the use case presumably reads for the merchant's country.
     */
    private GetBaseSupportUrlByCountryUseCase getBaseSupportUrlByCountryUseCase() {
      return new GetBaseSupportUrlByCountryUseCase(identityModelProvider.get());
    }

    /**
     * Each call builds its own USB identifier. It is injected into the card reader page activity,
     * the payment settings fragment and the read-card fragment.
     */
    private GetCardReaderSetupActivityIntentUseCase getCardReaderSetupActivityIntentUseCase() {
      return new GetCardReaderSetupActivityIntentUseCase(soloUsbIdentifier(), readerPreferencesManagerProvider.get());
    }

    /**
     * Only the Bluetooth connection failure fragment receives this; it reads the cached config
     * provider.
     */
    private GetMobileDeviceTypeUseCase getMobileDeviceTypeUseCase() {
      return new GetMobileDeviceTypeUseCase(bindConfigProvider.get());
    }

    /**
     * New per call over the shared identity model. Used by the tile helper and several
     * troubleshooting fragments, each with its own instance.
     */
    private GetReaderMarketingNameUseCase getReaderMarketingNameUseCase() {
      return new GetReaderMarketingNameUseCase(identityModelProvider.get());
    }

    /**
     * Only the reader selection fragment uses this, new per injection.
     */
    private GetTroubleshootedReaderArrayByCountryUseCase getTroubleshootedReaderArrayByCountryUseCase() {
      return new GetTroubleshootedReaderArrayByCountryUseCase(identityModelProvider.get());
    }

    /**
     * Unscoped and widely used. The identity model, rpc manager, login intent provider, receipt
     * service, access token helper, logout utils and several screens each build their own toggle,
     * and each call also builds a new RegisterRemoteConfig. Since id 0 depends on this toggle, the
     * toggle must never require the identity model, or building id 0 would recurse without end.
     */
    private IdentityAuthLoginToggle identityAuthLoginToggle() {
      return new IdentityAuthLoginToggle(bindConfigProvider.get(), identityPreferencesManagerProvider.get(), affiliateModelProvider.get(), registerSsoFeatureFlag());
    }

    /**
     * Assigns every provider field but calls no get(), so no object is built here.
     * SwitchingProvider reads component fields only inside get(), which is why fields may be
     * assigned in any order relative to their dependencies. All of them must be assigned before
     * the component escapes the constructor.
     */
    private void initialize(final Context context) {
      // DoubleCheck memoizes with double-checked locking: the first get() runs the
      // SwitchingProvider for id 2, and later calls, from any thread, return that same
      // BuildConfiguration.
      this.provideBuildConfigurationProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 2));
      // Kept unwrapped as the inner provider. Only bindConfigProvider below calls it, so exactly
      // one AppConfigProvider is built.
      this.appConfigProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 1);
      // The raw cast lets a provider of AppConfigProvider fill the ConfigProvider field. This
      // relies on AppConfigProvider implementing ConfigProvider; generics are erased, so a
      // mismatch would only surface as a ClassCastException where a caller first reads the value.
      this.bindConfigProvider = DoubleCheck.provider((Provider) appConfigProvider);
      // Identity preferences wrap the SharedPreferences from sharedPreferences(); cached so every
      // login and identity object shares one manager.
      this.identityPreferencesManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 3));
      // Built with no arguments at id 5; one shared configuration model per component, read by
      // screens, controllers and every ReaderOSUtils.
      this.readerConfigurationModelProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 5));
      // Read by payment fragments, login screens, the login toggle and receipts; building it
      // builds a ReaderOSUtils over the configuration model.
      this.affiliateModelProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 4));
      // Scoped wrapper around the base module's context method; most bindings take Context from
      // here rather than the raw field.
      this.provideContextProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 6));
      this.remoteConfigurationStubProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 7);
      // Same pairing as the config binding: one RemoteConfigurationStub, exposed as RemoteConfig
      // to presenters, controllers, flags and trackers.
      this.bindRemoteConfigProvider = DoubleCheck.provider((Provider) remoteConfigurationStubProvider);
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 8));
      this.stubAuthRequestProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 9);
      // The StubAuthRequestProvider from id 9 is exposed as AuthRequestProvider and shared by the
      // identity model, login screens and logout utils.
      this.bindAuthRequestProvider = DoubleCheck.provider((Provider) stubAuthRequestProvider);
      // Id 0 is the identity model. Device information, the rpc manager, the receipt service, tip
      // helper and many screens read it, so the first of those to run triggers its construction.
      this.identityModelProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 0));
      this.stubTokenProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 11);
      // This provider object, not a resolved instance, is passed to the rpc manager (id 10),
      // letting that manager obtain the token provider later and more than once while the cache
      // returns one object.
      this.bindTokenProvider = DoubleCheck.provider((Provider) stubTokenProvider);
      this.analyticsTrackerStubProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 13);
      // All analytics reads across presenters, screens, trackers and the location health tracker
      // go through this cached AnalyticsTrackerStub.
      this.bindAnalyticsProvider = DoubleCheck.provider((Provider) analyticsTrackerStubProvider);
      this.readerObservabilityAdapterStubProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 14);
      this.bindReaderObservabilityAdapterStubProvider = DoubleCheck.provider((Provider) readerObservabilityAdapterStubProvider);
      this.jsonRpcLoggerStubProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 15);
      // JSON-RPC logger binding, consumed only when the JSON-RPC client (id 12) is first built.
      this.bindJsonRpcLoggerStubProvider = DoubleCheck.provider((Provider) jsonRpcLoggerStubProvider);
      // One OkHttpClient per component, shared by the JSON-RPC client, every NetworkUtils, the
      // consent use case, the receipt service and the image loader, so they share one connection
      // pool and configuration.
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 16));
      // Device information depends on the identity model (id 17 reads id 0), and is itself read by
      // the JSON-RPC client, login screens and the receipt service.
      this.provideDeviceInformationProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 17));
      this.environmentProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 18);
      // The EnvironmentProvider from id 18 is exposed as EnvironmentHandler and shared by the
      // network clients, endpoint resolver, core state and rpc actions.
      this.bindEnvironmentHandlerProvider = DoubleCheck.provider((Provider) environmentProvider);
      // JSON-RPC client cached once; building it can in turn build OkHttp, device information, the
      // identity model and the environment handler.
      this.provideJsonRpcHttpReaderClientProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 12));
      // Login intent provider built with its own toggle and the shared auth request provider and
      // affiliate model.
      this.loginIntentProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 19));
      this.rpcReaderManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 10));
      this.readerAffiliateHelperProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 20);
      // Public affiliateHelper() returns this cached ReaderAffiliateHelper; screens injected with
      // readerAffiliateHelper() instead get separate copies built the same way.
      this.bindAffiliateHelperProvider = DoubleCheck.provider((Provider) readerAffiliateHelperProvider);
      // The raw EventBus from the base module; cached so the bus given to CardReaderManager and
      // the one inside the wrapper (id 21) are the same instance.
      this.provideEventBusProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 22));
      // The EventBusWrapper singleton injected almost everywhere and returned by both
      // eventBusWrapper() and getEventBus().
      this.eventBusWrapperProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 21));
      // Reader preferences over SharedPreferences and the context; cached and read by most reader
      // controllers, helpers and screens.
      this.readerPreferencesManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 24));
      // UsbManager from the raw context, cached for every USB identifier and discovery controller.
      this.provideUsbManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 26));
      // CardReaderHelper is cached, although each construction of it builds its own USB identifier
      // internally.
      this.cardReaderHelperProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 25));
      // Parameterless dialog helper (id 28), cached because the permission manager that uses it is
      // cached too.
      this.permissionDialogHelperProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 28));
      this.permissionManagerProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 27);
      // PermissionManager (id 27) exposed as PermissionUtils. Screens, the core manager and
      // permissionUtils() all get this one object.
      this.bindPermissionUtilsProvider = DoubleCheck.provider((Provider) permissionManagerProvider);
      // Tip helper over the shared preferences and identity model; the same object reaches the
      // presenter, the core manager and the API-driven payment activity.
      this.tipOnCardReaderHelperProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 29));
      // Id 23 builds ReaderCoreManager, the most connected object in the graph. Caching it means
      // its large dependency tree is resolved only once.
      this.readerCoreManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 23));
      // Parameterless TxResultApi, cached once for the whole component.
      this.txResultApiProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 30));
      this.receiptPrintingHelperStubProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 31);
      // Receipt printing helper exposed as the printer API interface, shared by receipt presenters
      // and printerApi().
      this.bindReceiptPrinterInterfaceProvider = DoubleCheck.provider((Provider) receiptPrintingHelperStubProvider);
      this.printFailureReasonMessageMapperProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 32);
      // The PrintFailureReasonMessageMapper is exposed as FailureReasonStringMapper through
      // failureReasonStringMapper().
      this.bindFailuresReasonStringMapperProvider = DoubleCheck.provider((Provider) printFailureReasonMessageMapperProvider);
      // Health tracker used only by the location manager (id 33); it is cached so that tracker
      // state is not split across copies.
      this.locationServicesHealthTrackerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 34));
      // Location manager from the reader module, built with context, the health tracker and
      // config; shared by the presenter, login screens and rpc actions.
      this.provideLocationManagerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 33));
      this.optimizelyStubProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 35);
      // A stub exposed under the experiment-analytics interface and shared by the login screens
      // and both login view-model factories.
      this.bindOptimizelyProvider = DoubleCheck.provider((Provider) optimizelyStubProvider);
      this.stubLoginFlowTrackerProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 36);
      // Login-flow tracker stub, shared by the login activity and the SSO view-model factory.
      this.bindLoginFlowTrackerProvider = DoubleCheck.provider((Provider) stubLoginFlowTrackerProvider);
      // Serial-number tracking for login, built with the shared analytics and identity
      // preferences.
      this.registerSerialNumberTrackingProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 37));
      // Cached consent-cancel use case over the shared OkHttp client and environment handler.
      this.cancelConsentUnauthenticatedUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 38));
      this.firebaseWrapperStubProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 39);
      // Wrapper stub shared by both login view-model factories.
      this.bindFirebaseWrapperProvider = DoubleCheck.provider((Provider) firebaseWrapperStubProvider);
      // See the field comment: SingleCheck caches but does not synchronize the first construction.
      this.readerMfaPreferenceStorageProvider = SingleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 40));
      this.stubMigrationRepositoryProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 41);
      // Migration repository stub, shared by every MigrationTrialHelper built for the SSO
      // view-model factory.
      this.bindMigrationTrialRepositoryProvider = DoubleCheck.provider((Provider) stubMigrationRepositoryProvider);
      // One troubleshooting model per component, passed to every troubleshooting presenter, so
      // those presenters see the same model object.
      this.btTroubleshootingModelProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 42));
      // Quality-indicator handler shared by the firmware, setup and EMV controllers and the
      // presenter.
      this.readerQualityIndicatorEventHandlerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 43));
      // Endpoint resolver cached once, with its own merged-checkout flag; every NetworkUtils
      // resolves through it.
      this.endpointResolverProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 44));
      // Deliberately without DoubleCheck, matching the field: each get() builds a new receipt
      // service.
      this.provideReceiptServiceProvider = new SwitchingProvider<>(readerSDKSingletonComponentImpl, 46);
      // Payment-flow controller cached once and shared by the presenter and the API-driven payment
      // activity.
      this.cardReaderPaymentFlowControllerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 45));
      // User details from the SDK module, built from the identity model and read by the
      // auto-receipt and transaction-status flags.
      this.provideUserDetailsProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 47));
      // Parameterless state-change helper shared by the setup activity, Bluetooth toggle and reset
      // fragments, and the smart scanner.
      this.bluetoothStateChangeHelperProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 48));
      this.cardReaderBTSmartDiscoveryControllerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 50));
      // Setup controller cached once; building it resolves the smart-discovery controller (id 50)
      // and builds its own USB discovery controller.
      this.cardReaderSetupControllerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 49));
      // Parameterless metrics helper shared by the presenter and the setup activity.
      this.cardReaderMetricsHelperProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 51));
      // Single image loader over the context and the shared OkHttp client, used by payment
      // fragments and list adapters.
      this.provideImageLoaderProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 52));
      this.paymentControllerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 54));
      // PaymentController is cached, so the instance passed into EmvCardReaderController (id 53)
      // is the same one the presenter receives.
      this.emvCardReaderControllerProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 53));
      // Auto-receipt flag cached once and passed to every receipt presenter.
      this.autoReceiptFeatureFlagProvider = DoubleCheck.provider(new SwitchingProvider<>(readerSDKSingletonComponentImpl, 55));
    }

    /**
     * Fills the fields declared on CardReaderPaymentFragment first, then the subclass's own
     * event-bus field. Both event-bus fields receive the same cached wrapper.
     */
    @CanIgnoreReturnValue
    private ApplicationSelectionFragment injectApplicationSelectionFragment(
        ApplicationSelectionFragment applicationSelectionFragment) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(applicationSelectionFragment, affiliateModelProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(applicationSelectionFragment, bindConfigProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(applicationSelectionFragment, eventBusWrapperProvider.get());
      ApplicationSelectionFragment_MembersInjector.injectMEventBusWrapper(applicationSelectionFragment, eventBusWrapperProvider.get());
      return applicationSelectionFragment;
    }

    /**
     * Only a view-model factory is injected; a new factory per call, built over singletons.
     */
    @CanIgnoreReturnValue
    private AutoReceiptSettingsActivity injectAutoReceiptSettingsActivity(
        AutoReceiptSettingsActivity autoReceiptSettingsActivity) {
      AutoReceiptSettingsActivity_MembersInjector.injectViewModelFactory(autoReceiptSettingsActivity, autoReceiptsViewModelFactory());
      return autoReceiptSettingsActivity;
    }

    /**
     * Each call builds a new WebUtil, which builds new UrlUtils and OSUtils, plus new use cases;
     * the config provider is the shared one.
     */
    @CanIgnoreReturnValue
    private BluetoothResetInstructionsFragment injectBluetoothResetInstructionsFragment(
        BluetoothResetInstructionsFragment bluetoothResetInstructionsFragment) {
      BluetoothResetInstructionsFragment_MembersInjector.injectWebUtil(bluetoothResetInstructionsFragment, webUtil());
      BluetoothResetInstructionsFragment_MembersInjector.injectAppConfigProvider(bluetoothResetInstructionsFragment, bindConfigProvider.get());
      BluetoothResetInstructionsFragment_MembersInjector.injectGetBluetoothResetInstructionsUiModelUseCase(bluetoothResetInstructionsFragment, new GetBluetoothResetInstructionsUiModelUseCase());
      BluetoothResetInstructionsFragment_MembersInjector.injectGetBaseSupportUrlByCountryUseCase(bluetoothResetInstructionsFragment, getBaseSupportUrlByCountryUseCase());
      BluetoothResetInstructionsFragment_MembersInjector.injectGetReaderMarketingNameUseCase(bluetoothResetInstructionsFragment, getReaderMarketingNameUseCase());
      return bluetoothResetInstructionsFragment;
    }

    /**
     * Same pattern as the reset-instructions fragment, minus the marketing-name use case.
     */
    @CanIgnoreReturnValue
    private BluetoothSetupInstructionsFragment injectBluetoothSetupInstructionsFragment(
        BluetoothSetupInstructionsFragment bluetoothSetupInstructionsFragment) {
      BluetoothSetupInstructionsFragment_MembersInjector.injectWebUtil(bluetoothSetupInstructionsFragment, webUtil());
      BluetoothSetupInstructionsFragment_MembersInjector.injectAppConfigProvider(bluetoothSetupInstructionsFragment, bindConfigProvider.get());
      BluetoothSetupInstructionsFragment_MembersInjector.injectGetBluetoothSetupInstructionsUiModelUseCase(bluetoothSetupInstructionsFragment, new GetBluetoothSetupInstructionsUiModelUseCase());
      BluetoothSetupInstructionsFragment_MembersInjector.injectGetBaseSupportUrlByCountryUseCase(bluetoothSetupInstructionsFragment, getBaseSupportUrlByCountryUseCase());
      return bluetoothSetupInstructionsFragment;
    }

    /**
     * Every use case and the WebUtil are new per injection. Only the config provider is a
     * singleton.
     */
    @CanIgnoreReturnValue
    private BtConnectionFailureFragment injectBtConnectionFailureFragment(
        BtConnectionFailureFragment btConnectionFailureFragment) {
      BtConnectionFailureFragment_MembersInjector.injectWebUtil(btConnectionFailureFragment, webUtil());
      BtConnectionFailureFragment_MembersInjector.injectConfigProvider(btConnectionFailureFragment, bindConfigProvider.get());
      BtConnectionFailureFragment_MembersInjector.injectGetBtConnectionFailureUiModelUseCase(btConnectionFailureFragment, new GetBtConnectionFailureUiModelUseCase());
      BtConnectionFailureFragment_MembersInjector.injectGetBaseSupportUrlByCountryUseCase(btConnectionFailureFragment, getBaseSupportUrlByCountryUseCase());
      BtConnectionFailureFragment_MembersInjector.injectGetReaderMarketingNameUseCase(btConnectionFailureFragment, getReaderMarketingNameUseCase());
      BtConnectionFailureFragment_MembersInjector.injectGetMobileDeviceTypeUseCase(btConnectionFailureFragment, getMobileDeviceTypeUseCase());
      return btConnectionFailureFragment;
    }

    /**
     * Base-class fields declared on BtTroubleshootingFragment are filled first, then this class's
     * own. The presenter is new for this fragment, while preferences and the observability adapter
     * are shared.
     */
    @CanIgnoreReturnValue
    private BtResetHomeFragment injectBtResetHomeFragment(BtResetHomeFragment btResetHomeFragment) {
      BtTroubleshootingFragment_MembersInjector.injectMReaderPreferencesManager(btResetHomeFragment, readerPreferencesManagerProvider.get());
      BtTroubleshootingFragment_MembersInjector.injectMBtTroubleshootingPresenter(btResetHomeFragment, btTroubleshootingPresenter());
      BtTroubleshootingFragment_MembersInjector.injectMObservabilityAdapter(btResetHomeFragment, bindReaderObservabilityAdapterStubProvider.get());
      BtResetHomeFragment_MembersInjector.injectMReaderConfigurationModel(btResetHomeFragment, readerConfigurationModelProvider.get());
      BtResetHomeFragment_MembersInjector.injectMOSUtilsReader(btResetHomeFragment, readerOSUtils());
      return btResetHomeFragment;
    }

    /**
     * The toggle use case and the BluetoothHelper field receive two different BluetoothHelper
     * instances. The state-change helper is the cached one shared with the setup activity, the
     * Bluetooth toggle fragment and the smart scanner.
     */
    @CanIgnoreReturnValue
    private BtResetOptionFragment injectBtResetOptionFragment(
        BtResetOptionFragment btResetOptionFragment) {
      BtResetOptionFragment_MembersInjector.injectGetBtResetOptionUiModelUseCase(btResetOptionFragment, new GetBtResetOptionUiModelUseCase());
      BtResetOptionFragment_MembersInjector.injectGetReaderMarketingNameUseCase(btResetOptionFragment, getReaderMarketingNameUseCase());
      BtResetOptionFragment_MembersInjector.injectToggleBluetoothUseCase(btResetOptionFragment, toggleBluetoothUseCase());
      BtResetOptionFragment_MembersInjector.injectBluetoothHelper(btResetOptionFragment, bluetoothHelper());
      BtResetOptionFragment_MembersInjector.injectBluetoothStateChangeHelper(btResetOptionFragment, bluetoothStateChangeHelperProvider.get());
      return btResetOptionFragment;
    }

    /**
     * A new troubleshooting presenter for this activity; fragments it hosts get presenters of
     * their own, all over the one cached model.
     */
    @CanIgnoreReturnValue
    private BtTroubleshootingActivity injectBtTroubleshootingActivity(
        BtTroubleshootingActivity btTroubleshootingActivity) {
      BtTroubleshootingActivity_MembersInjector.injectMBtTroubleshootingPresenter(btTroubleshootingActivity, btTroubleshootingPresenter());
      BtTroubleshootingActivity_MembersInjector.injectMEventBusWrapper(btTroubleshootingActivity, eventBusWrapperProvider.get());
      return btTroubleshootingActivity;
    }

    /**
     * Base-class injection only; the same three fields subclasses receive before their own.
     */
    @CanIgnoreReturnValue
    private BtTroubleshootingFragment injectBtTroubleshootingFragment(
        BtTroubleshootingFragment btTroubleshootingFragment) {
      BtTroubleshootingFragment_MembersInjector.injectMReaderPreferencesManager(btTroubleshootingFragment, readerPreferencesManagerProvider.get());
      BtTroubleshootingFragment_MembersInjector.injectMBtTroubleshootingPresenter(btTroubleshootingFragment, btTroubleshootingPresenter());
      BtTroubleshootingFragment_MembersInjector.injectMObservabilityAdapter(btTroubleshootingFragment, bindReaderObservabilityAdapterStubProvider.get());
      return btTroubleshootingFragment;
    }

    /**
     * Building the view-model factory here also builds its three tile helpers and their
     * controllers each time this activity is injected. Permission utilities and the event bus are
     * shared singletons.
     */
    @CanIgnoreReturnValue
    private CardReaderPageActivity injectCardReaderPageActivity(
        CardReaderPageActivity cardReaderPageActivity) {
      CardReaderPageActivity_MembersInjector.injectReaderConfigurationModel(cardReaderPageActivity, readerConfigurationModelProvider.get());
      CardReaderPageActivity_MembersInjector.injectViewModelFactory(cardReaderPageActivity, cardReaderPageViewModelFactory());
      CardReaderPageActivity_MembersInjector.injectFeatureSettingsHandler(cardReaderPageActivity, featureSettingsUpdateHandler());
      CardReaderPageActivity_MembersInjector.injectGetCardReaderSetupActivityIntentUseCase(cardReaderPageActivity, getCardReaderSetupActivityIntentUseCase());
      CardReaderPageActivity_MembersInjector.injectPermissionUtils(cardReaderPageActivity, bindPermissionUtilsProvider.get());
      CardReaderPageActivity_MembersInjector.injectEventBusWrapper(cardReaderPageActivity, eventBusWrapperProvider.get());
      return cardReaderPageActivity;
    }

    /**
     * Receives the same cached payment-flow controller, rpc manager and tip helper as the
     * presenter, plus a new affiliate helper and a new transaction-status migration helper. Both
     * TxResultApi references inside that helper are the single cached instance, as is the one set
     * directly.
     */
    @CanIgnoreReturnValue
    private CardReaderPaymentAPIDrivenPageActivity injectCardReaderPaymentAPIDrivenPageActivity(
        CardReaderPaymentAPIDrivenPageActivity cardReaderPaymentAPIDrivenPageActivity) {
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMCardReaderPaymentFlowController(cardReaderPaymentAPIDrivenPageActivity, cardReaderPaymentFlowControllerProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMLocationManager(cardReaderPaymentAPIDrivenPageActivity, provideLocationManagerProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMAffiliateModel(cardReaderPaymentAPIDrivenPageActivity, affiliateModelProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMReaderAffiliateHelper(cardReaderPaymentAPIDrivenPageActivity, readerAffiliateHelper());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMIdentityModel(cardReaderPaymentAPIDrivenPageActivity, identityModelProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMObservabilityAdapter(cardReaderPaymentAPIDrivenPageActivity, bindReaderObservabilityAdapterStubProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMConfigProvider(cardReaderPaymentAPIDrivenPageActivity, bindConfigProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMPermissionUtils(cardReaderPaymentAPIDrivenPageActivity, bindPermissionUtilsProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMRpcReaderManager(cardReaderPaymentAPIDrivenPageActivity, rpcReaderManagerProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMTipOnCardReaderHelper(cardReaderPaymentAPIDrivenPageActivity, tipOnCardReaderHelperProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMEventBusWrapper(cardReaderPaymentAPIDrivenPageActivity, eventBusWrapperProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMTransactionStatusScreenMigrationHelper(cardReaderPaymentAPIDrivenPageActivity, transactionStatusScreenMigrationHelper());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMTxResultApi(cardReaderPaymentAPIDrivenPageActivity, txResultApiProvider.get());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMReaderConfigurationModel(cardReaderPaymentAPIDrivenPageActivity, readerConfigurationModelProvider.get());
      return cardReaderPaymentAPIDrivenPageActivity;
    }

    /**
     * Base payment fragment: three shared singletons, with no per-injection objects.
     */
    @CanIgnoreReturnValue
    private CardReaderPaymentFragment injectCardReaderPaymentFragment(
        CardReaderPaymentFragment cardReaderPaymentFragment) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(cardReaderPaymentFragment, affiliateModelProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(cardReaderPaymentFragment, bindConfigProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(cardReaderPaymentFragment, eventBusWrapperProvider.get());
      return cardReaderPaymentFragment;
    }

    /**
     * Runs after the factory constructor in cardReaderPresenter(); each unscoped helper passed in
     * here is a second copy, different from the constructor's.
     */
    @CanIgnoreReturnValue
    private CardReaderPresenter injectCardReaderPresenter(CardReaderPresenter cardReaderPresenter) {
      CardReaderPresenter_MembersInjector.injectMBluetoothHelper(cardReaderPresenter, bluetoothHelper());
      CardReaderPresenter_MembersInjector.injectMCardReaderBTSmartDiscoveryController(cardReaderPresenter, cardReaderBTSmartDiscoveryControllerProvider.get());
      CardReaderPresenter_MembersInjector.injectMEmvCardReaderController(cardReaderPresenter, emvCardReaderControllerProvider.get());
      CardReaderPresenter_MembersInjector.injectMCardReaderPaymentFlowController(cardReaderPresenter, cardReaderPaymentFlowControllerProvider.get());
      CardReaderPresenter_MembersInjector.injectMPaymentController(cardReaderPresenter, paymentControllerProvider.get());
      CardReaderPresenter_MembersInjector.injectMReaderCoreManager(cardReaderPresenter, readerCoreManagerProvider.get());
      CardReaderPresenter_MembersInjector.injectMCardReaderFirmwareUpdateController(cardReaderPresenter, cardReaderFirmwareUpdateController());
      CardReaderPresenter_MembersInjector.injectMReaderPreferencesManager(cardReaderPresenter, readerPreferencesManagerProvider.get());
      CardReaderPresenter_MembersInjector.injectMObservabilityAdapter(cardReaderPresenter, bindReaderObservabilityAdapterStubProvider.get());
      CardReaderPresenter_MembersInjector.injectMRemoteConfig(cardReaderPresenter, bindRemoteConfigProvider.get());
      CardReaderPresenter_MembersInjector.injectMAnalyticsTracker(cardReaderPresenter, bindAnalyticsProvider.get());
      CardReaderPresenter_MembersInjector.injectMCardReaderMetricsHelper(cardReaderPresenter, cardReaderMetricsHelperProvider.get());
      CardReaderPresenter_MembersInjector.injectMReaderCheckoutTracking(cardReaderPresenter, readerCheckoutTracking());
      CardReaderPresenter_MembersInjector.injectMCardReaderHelper(cardReaderPresenter, cardReaderHelperProvider.get());
      CardReaderPresenter_MembersInjector.injectMLocationManager(cardReaderPresenter, provideLocationManagerProvider.get());
      CardReaderPresenter_MembersInjector.injectMConfigProvider(cardReaderPresenter, bindConfigProvider.get());
      CardReaderPresenter_MembersInjector.injectMTipOnCardReaderHelper(cardReaderPresenter, tipOnCardReaderHelperProvider.get());
      CardReaderPresenter_MembersInjector.injectMReaderQualityIndicatorEventHandler(cardReaderPresenter, readerQualityIndicatorEventHandlerProvider.get());
      CardReaderPresenter_MembersInjector.injectMIdentityModel(cardReaderPresenter, identityModelProvider.get());
      CardReaderPresenter_MembersInjector.injectMUsbDiscoveryController(cardReaderPresenter, usbDiscoveryController());
      CardReaderPresenter_MembersInjector.injectMSoloUsbIdentifier(cardReaderPresenter, soloUsbIdentifier());
      CardReaderPresenter_MembersInjector.injectMEventBusWrapper(cardReaderPresenter, eventBusWrapperProvider.get());
      return cardReaderPresenter;
    }

    /**
     * The setup controller is cached and shared with the smart-discovery selection fragment. The
     * firmware-update controller, troubleshooting presenter, USB identifier, OS utils,
     * BluetoothHelper and firmware util are new for this activity.
     */
    @CanIgnoreReturnValue
    private CardReaderSetupActivity injectCardReaderSetupActivity(
        CardReaderSetupActivity cardReaderSetupActivity) {
      CardReaderSetupActivity_MembersInjector.injectMBluetoothHelper(cardReaderSetupActivity, bluetoothHelper());
      CardReaderSetupActivity_MembersInjector.injectMBluetoothStateChangeHelper(cardReaderSetupActivity, bluetoothStateChangeHelperProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMSetupController(cardReaderSetupActivity, cardReaderSetupControllerProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMPinPlusFirmwareUpdateController(cardReaderSetupActivity, cardReaderFirmwareUpdateController());
      CardReaderSetupActivity_MembersInjector.injectMAnalyticsTracker(cardReaderSetupActivity, bindAnalyticsProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMReaderPreferencesManager(cardReaderSetupActivity, readerPreferencesManagerProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMCardReaderMetricsHelper(cardReaderSetupActivity, cardReaderMetricsHelperProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMCardReaderHelper(cardReaderSetupActivity, cardReaderHelperProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMBtTroubleshootingPresenter(cardReaderSetupActivity, btTroubleshootingPresenter());
      CardReaderSetupActivity_MembersInjector.injectMAffiliateModel(cardReaderSetupActivity, affiliateModelProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMConfigProvider(cardReaderSetupActivity, bindConfigProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMPermissionUtils(cardReaderSetupActivity, bindPermissionUtilsProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMSoloUsbIdentifier(cardReaderSetupActivity, soloUsbIdentifier());
      CardReaderSetupActivity_MembersInjector.injectMReaderOSUtils(cardReaderSetupActivity, readerOSUtils());
      CardReaderSetupActivity_MembersInjector.injectMEventBusWrapper(cardReaderSetupActivity, eventBusWrapperProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMObservabilityAdapter(cardReaderSetupActivity, bindReaderObservabilityAdapterStubProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMReaderCoreManager(cardReaderSetupActivity, readerCoreManagerProvider.get());
      CardReaderSetupActivity_MembersInjector.injectMFirmwareUpdateUtil(cardReaderSetupActivity, firmwareUpdateUtil());
      return cardReaderSetupActivity;
    }

    /**
     * Base payment-fragment fields first, then the list fragment's own, including a second
     * event-bus field that holds the same wrapper.
     */
    @CanIgnoreReturnValue
    private ListSelectionFragment injectListSelectionFragment(
        ListSelectionFragment listSelectionFragment) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(listSelectionFragment, affiliateModelProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(listSelectionFragment, bindConfigProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(listSelectionFragment, eventBusWrapperProvider.get());
      ListSelectionFragment_MembersInjector.injectMObservabilityAdapter(listSelectionFragment, bindReaderObservabilityAdapterStubProvider.get());
      ListSelectionFragment_MembersInjector.injectMLocationManager(listSelectionFragment, provideLocationManagerProvider.get());
      ListSelectionFragment_MembersInjector.injectMEventBusWrapper(listSelectionFragment, eventBusWrapperProvider.get());
      return listSelectionFragment;
    }

    /**
     * Most fields are singletons. The affiliate helper, URL utils, login toggle, view-model
     * factory and an inline observability logger are built fresh. The view-model factory brings
     * its own auth-request config provider.
     */
    @CanIgnoreReturnValue
    private LoginActivity injectLoginActivity(LoginActivity loginActivity) {
      LoginActivity_MembersInjector.injectMLocationManager(loginActivity, provideLocationManagerProvider.get());
      LoginActivity_MembersInjector.injectMAffiliateModel(loginActivity, affiliateModelProvider.get());
      LoginActivity_MembersInjector.injectMReaderAffiliateHelper(loginActivity, readerAffiliateHelper());
      LoginActivity_MembersInjector.injectMAnalyticsTracker(loginActivity, bindAnalyticsProvider.get());
      LoginActivity_MembersInjector.injectMOptimizelyAnalytics(loginActivity, bindOptimizelyProvider.get());
      LoginActivity_MembersInjector.injectMIdentityObservabilityLogger(loginActivity, new StubIdentityObservabilityLogger());
      LoginActivity_MembersInjector.injectMIdentityPreferencesManager(loginActivity, identityPreferencesManagerProvider.get());
      LoginActivity_MembersInjector.injectMReaderConfigurationModel(loginActivity, readerConfigurationModelProvider.get());
      LoginActivity_MembersInjector.injectMIdentityModel(loginActivity, identityModelProvider.get());
      LoginActivity_MembersInjector.injectMRemoteConfiguration(loginActivity, bindRemoteConfigProvider.get());
      LoginActivity_MembersInjector.injectMPermissionUtils(loginActivity, bindPermissionUtilsProvider.get());
      LoginActivity_MembersInjector.injectMUrlUtils(loginActivity, urlUtils());
      LoginActivity_MembersInjector.injectMIdentityAuthLoginToggle(loginActivity, identityAuthLoginToggle());
      LoginActivity_MembersInjector.injectMAuthRequestProvider(loginActivity, bindAuthRequestProvider.get());
      LoginActivity_MembersInjector.injectMLoginFlowTracker(loginActivity, bindLoginFlowTrackerProvider.get());
      LoginActivity_MembersInjector.injectMRegisterSerialNumberTracking(loginActivity, registerSerialNumberTrackingProvider.get());
      LoginActivity_MembersInjector.injectMConfigProvider(loginActivity, bindConfigProvider.get());
      LoginActivity_MembersInjector.injectMCancelConsentUnauthenticatedUseCase(loginActivity, cancelConsentUnauthenticatedUseCaseProvider.get());
      LoginActivity_MembersInjector.injectMRpcReaderManager(loginActivity, rpcReaderManagerProvider.get());
      LoginActivity_MembersInjector.injectMReaderPreferencesManager(loginActivity, readerPreferencesManagerProvider.get());
      LoginActivity_MembersInjector.injectMLoginIntentProvider(loginActivity, loginIntentProvider.get());
      LoginActivity_MembersInjector.injectMLoginViewModelFactory(loginActivity, loginViewModelFactory());
      LoginActivity_MembersInjector.injectMEventBusWrapper(loginActivity, eventBusWrapperProvider.get());
      LoginActivity_MembersInjector.injectMEnvironmentHandler(loginActivity, bindEnvironmentHandlerProvider.get());
      LoginActivity_MembersInjector.injectMDeviceInfo(loginActivity, provideDeviceInformationProvider.get());
      return loginActivity;
    }

    /**
     * Only the shared image loader is injected.
     */
    @CanIgnoreReturnValue
    private PaymentSettingAdapter injectPaymentSettingAdapter(
        PaymentSettingAdapter paymentSettingAdapter) {
      PaymentSettingAdapter_MembersInjector.injectMImageLoader(paymentSettingAdapter, provideImageLoaderProvider.get());
      return paymentSettingAdapter;
    }

    /**
     * Also builds a new setup-intent use case with its own USB identifier; everything else is
     * shared.
     */
    @CanIgnoreReturnValue
    private PaymentSettingsFragment injectPaymentSettingsFragment(
        PaymentSettingsFragment paymentSettingsFragment) {
      PaymentSettingsFragment_MembersInjector.injectMReaderConfigurationModel(paymentSettingsFragment, readerConfigurationModelProvider.get());
      PaymentSettingsFragment_MembersInjector.injectMReaderPreferencesManager(paymentSettingsFragment, readerPreferencesManagerProvider.get());
      PaymentSettingsFragment_MembersInjector.injectMGetCardReaderSetupActivityIntentUseCase(paymentSettingsFragment, getCardReaderSetupActivityIntentUseCase());
      PaymentSettingsFragment_MembersInjector.injectMReaderCoreManager(paymentSettingsFragment, readerCoreManagerProvider.get());
      PaymentSettingsFragment_MembersInjector.injectMConfigProvider(paymentSettingsFragment, bindConfigProvider.get());
      PaymentSettingsFragment_MembersInjector.injectMRpcReaderManager(paymentSettingsFragment, rpcReaderManagerProvider.get());
      return paymentSettingsFragment;
    }

    /**
     * Only the shared event-bus wrapper is injected.
     */
    @CanIgnoreReturnValue
    private PinPlusBluetoothDiscoveryFragment injectPinPlusBluetoothDiscoveryFragment(
        PinPlusBluetoothDiscoveryFragment pinPlusBluetoothDiscoveryFragment) {
      PinPlusBluetoothDiscoveryFragment_MembersInjector.injectMEventBusWrapper(pinPlusBluetoothDiscoveryFragment, eventBusWrapperProvider.get());
      return pinPlusBluetoothDiscoveryFragment;
    }

    /**
     * The OS utils are new per injection; the configuration model and preferences are shared.
     */
    @CanIgnoreReturnValue
    private PinPlusBtMoreHelpFragment injectPinPlusBtMoreHelpFragment(
        PinPlusBtMoreHelpFragment pinPlusBtMoreHelpFragment) {
      PinPlusBtMoreHelpFragment_MembersInjector.injectMReaderConfigurationModel(pinPlusBtMoreHelpFragment, readerConfigurationModelProvider.get());
      PinPlusBtMoreHelpFragment_MembersInjector.injectMReaderPreferencesManager(pinPlusBtMoreHelpFragment, readerPreferencesManagerProvider.get());
      PinPlusBtMoreHelpFragment_MembersInjector.injectMOSUtilsReader(pinPlusBtMoreHelpFragment, readerOSUtils());
      return pinPlusBtMoreHelpFragment;
    }

    /**
     * Base troubleshooting fields first, including a new presenter, then its own Bluetooth fields:
     * a fresh BluetoothHelper and the cached state-change helper.
     */
    @CanIgnoreReturnValue
    private PinPlusBtToggleFragment injectPinPlusBtToggleFragment(
        PinPlusBtToggleFragment pinPlusBtToggleFragment) {
      BtTroubleshootingFragment_MembersInjector.injectMReaderPreferencesManager(pinPlusBtToggleFragment, readerPreferencesManagerProvider.get());
      BtTroubleshootingFragment_MembersInjector.injectMBtTroubleshootingPresenter(pinPlusBtToggleFragment, btTroubleshootingPresenter());
      BtTroubleshootingFragment_MembersInjector.injectMObservabilityAdapter(pinPlusBtToggleFragment, bindReaderObservabilityAdapterStubProvider.get());
      PinPlusBtToggleFragment_MembersInjector.injectMBluetoothHelper(pinPlusBtToggleFragment, bluetoothHelper());
      PinPlusBtToggleFragment_MembersInjector.injectMBluetoothStateChangeHelper(pinPlusBtToggleFragment, bluetoothStateChangeHelperProvider.get());
      PinPlusBtToggleFragment_MembersInjector.injectMReaderConfigurationModel(pinPlusBtToggleFragment, readerConfigurationModelProvider.get());
      return pinPlusBtToggleFragment;
    }

    /**
     * A new ReaderOSUtils over the shared configuration model.
     */
    @CanIgnoreReturnValue
    private PinPlusErrorFragment injectPinPlusErrorFragment(PinPlusErrorFragment pinPlusErrorFragment) {
      PinPlusErrorFragment_MembersInjector.injectMReaderConfigurationModel(pinPlusErrorFragment, readerConfigurationModelProvider.get());
      PinPlusErrorFragment_MembersInjector.injectMOSUtilsReader(pinPlusErrorFragment, readerOSUtils());
      return pinPlusErrorFragment;
    }

    /**
     * Only the shared preferences manager is injected.
     */
    @CanIgnoreReturnValue
    private PinPlusFirmwareUploadFailedFragment injectPinPlusFirmwareUploadFailedFragment(
        PinPlusFirmwareUploadFailedFragment pinPlusFirmwareUploadFailedFragment) {
      PinPlusFirmwareUploadFailedFragment_MembersInjector.injectMReaderPreferencesManager(pinPlusFirmwareUploadFailedFragment, readerPreferencesManagerProvider.get());
      return pinPlusFirmwareUploadFailedFragment;
    }

    /**
     * Preferences and event bus, both cached singletons.
     */
    @CanIgnoreReturnValue
    private PinPlusFirmwareUploadOngoingFragment injectPinPlusFirmwareUploadOngoingFragment(
        PinPlusFirmwareUploadOngoingFragment pinPlusFirmwareUploadOngoingFragment) {
      PinPlusFirmwareUploadOngoingFragment_MembersInjector.injectMReaderPreferencesManager(pinPlusFirmwareUploadOngoingFragment, readerPreferencesManagerProvider.get());
      PinPlusFirmwareUploadOngoingFragment_MembersInjector.injectMEventBusWrapper(pinPlusFirmwareUploadOngoingFragment, eventBusWrapperProvider.get());
      return pinPlusFirmwareUploadOngoingFragment;
    }

    /**
     * Observability adapter and event bus, both cached singletons.
     */
    @CanIgnoreReturnValue
    private PinPlusOverlayPageFragment injectPinPlusOverlayPageFragment(
        PinPlusOverlayPageFragment pinPlusOverlayPageFragment) {
      PinPlusOverlayPageFragment_MembersInjector.injectMObservabilityAdapter(pinPlusOverlayPageFragment, bindReaderObservabilityAdapterStubProvider.get());
      PinPlusOverlayPageFragment_MembersInjector.injectMEventBusWrapper(pinPlusOverlayPageFragment, eventBusWrapperProvider.get());
      return pinPlusOverlayPageFragment;
    }

    @CanIgnoreReturnValue
    private PinPlusSelectBtSmartDiscoveryFragment injectPinPlusSelectBtSmartDiscoveryFragment(
        PinPlusSelectBtSmartDiscoveryFragment pinPlusSelectBtSmartDiscoveryFragment) {
      PinPlusBluetoothDiscoveryFragment_MembersInjector.injectMEventBusWrapper(pinPlusSelectBtSmartDiscoveryFragment, eventBusWrapperProvider.get());
      PinPlusSelectBtSmartDiscoveryFragment_MembersInjector.injectMSetupController(pinPlusSelectBtSmartDiscoveryFragment, cardReaderSetupControllerProvider.get());
      return pinPlusSelectBtSmartDiscoveryFragment;
    }

    /**
     * Besides singletons, each call builds a whole new CardReaderPresenter (with its member
     * injection), a troubleshooting presenter, a setup-intent use case and an affiliate helper.
     * Recreating or re-injecting this fragment therefore creates a fresh presenter each time.
     */
    @CanIgnoreReturnValue
    private ReadCardFragment injectReadCardFragment(ReadCardFragment readCardFragment) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(readCardFragment, affiliateModelProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(readCardFragment, bindConfigProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(readCardFragment, eventBusWrapperProvider.get());
      ReadCardFragment_MembersInjector.injectMImageLoader(readCardFragment, provideImageLoaderProvider.get());
      ReadCardFragment_MembersInjector.injectMAffiliateModel(readCardFragment, affiliateModelProvider.get());
      ReadCardFragment_MembersInjector.injectMReaderAffiliateHelper(readCardFragment, readerAffiliateHelper());
      ReadCardFragment_MembersInjector.injectMReaderPreferencesManager(readCardFragment, readerPreferencesManagerProvider.get());
      ReadCardFragment_MembersInjector.injectMCardReaderHelper(readCardFragment, cardReaderHelperProvider.get());
      ReadCardFragment_MembersInjector.injectMGetCardReaderSetupActivityIntentUseCase(readCardFragment, getCardReaderSetupActivityIntentUseCase());
      ReadCardFragment_MembersInjector.injectMBtTroubleshootingPresenter(readCardFragment, btTroubleshootingPresenter());
      ReadCardFragment_MembersInjector.injectMPermissionUtils(readCardFragment, bindPermissionUtilsProvider.get());
      ReadCardFragment_MembersInjector.injectMCardReaderPresenter(readCardFragment, cardReaderPresenter());
      ReadCardFragment_MembersInjector.injectMEventBusWrapper(readCardFragment, eventBusWrapperProvider.get());
      return readCardFragment;
    }

    /**
     * Logout utils are built new here with their own login toggle; the config provider, core
     * manager and environment handler are shared.
     */
    @CanIgnoreReturnValue
    private ReaderModuleCoreState injectReaderModuleCoreState(ReaderModuleCoreState readerModuleCoreState) {
      ReaderModuleCoreState_MembersInjector.injectMConfigProvider(readerModuleCoreState, bindConfigProvider.get());
      ReaderModuleCoreState_MembersInjector.injectMReaderCoreManager(readerModuleCoreState, readerCoreManagerProvider.get());
      ReaderModuleCoreState_MembersInjector.injectMLogoutReaderUtilsProvider(readerModuleCoreState, logoutReaderUtils());
      ReaderModuleCoreState_MembersInjector.injectMEnvironmentHandler(readerModuleCoreState, bindEnvironmentHandlerProvider.get());
      return readerModuleCoreState;
    }

    /**
     * Use cases are new per injection.
     */
    @CanIgnoreReturnValue
    private ReaderNotFoundFragment injectReaderNotFoundFragment(
        ReaderNotFoundFragment readerNotFoundFragment) {
      ReaderNotFoundFragment_MembersInjector.injectGetReaderNotFoundUiModelUseCase(readerNotFoundFragment, new GetReaderNotFoundUiModelUseCase());
      ReaderNotFoundFragment_MembersInjector.injectGetReaderMarketingNameUseCase(readerNotFoundFragment, getReaderMarketingNameUseCase());
      return readerNotFoundFragment;
    }

    /**
     * Three new use cases per injection; two read the shared identity model.
     */
    @CanIgnoreReturnValue
    private ReaderSelectionFragment injectReaderSelectionFragment(
        ReaderSelectionFragment readerSelectionFragment) {
      ReaderSelectionFragment_MembersInjector.injectGetReaderSelectionIconUseCase(readerSelectionFragment, new GetReaderSelectionIconUseCase());
      ReaderSelectionFragment_MembersInjector.injectGetReaderMarketingNameUseCase(readerSelectionFragment, getReaderMarketingNameUseCase());
      ReaderSelectionFragment_MembersInjector.injectGetTroubleshootedReaderArrayByCountryUseCase(readerSelectionFragment, getTroubleshootedReaderArrayByCountryUseCase());
      return readerSelectionFragment;
    }

    /**
     * The view-model factory built here gathers nineteen dependencies, including a new migration
     * helper and auth-request config provider. The login intent provider, auth request provider,
     * location manager and event bus are cached.
     */
    @CanIgnoreReturnValue
    private SSOLoginActivity injectSSOLoginActivity(SSOLoginActivity sSOLoginActivity) {
      SSOLoginActivity_MembersInjector.injectLocationManager(sSOLoginActivity, provideLocationManagerProvider.get());
      SSOLoginActivity_MembersInjector.injectPermissionUtils(sSOLoginActivity, bindPermissionUtilsProvider.get());
      SSOLoginActivity_MembersInjector.injectViewModelFactory(sSOLoginActivity, sSOLoginViewModelFactory());
      SSOLoginActivity_MembersInjector.injectLoginIntentProvider(sSOLoginActivity, loginIntentProvider.get());
      SSOLoginActivity_MembersInjector.injectReaderAffiliateHelper(sSOLoginActivity, readerAffiliateHelper());
      SSOLoginActivity_MembersInjector.injectEventBusWrapper(sSOLoginActivity, eventBusWrapperProvider.get());
      SSOLoginActivity_MembersInjector.injectAuthRequestProvider(sSOLoginActivity, bindAuthRequestProvider.get());
      return sSOLoginActivity;
    }

    /**
     * Base payment-fragment fields first, then the signature fragment's own; both event-bus fields
     * share one wrapper.
     */
    @CanIgnoreReturnValue
    private SignatureFragment injectSignatureFragment(SignatureFragment signatureFragment) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(signatureFragment, affiliateModelProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(signatureFragment, bindConfigProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(signatureFragment, eventBusWrapperProvider.get());
      SignatureFragment_MembersInjector.injectMReaderCoreManager(signatureFragment, readerCoreManagerProvider.get());
      SignatureFragment_MembersInjector.injectMImageLoader(signatureFragment, provideImageLoaderProvider.get());
      SignatureFragment_MembersInjector.injectMReaderConfigurationModel(signatureFragment, readerConfigurationModelProvider.get());
      SignatureFragment_MembersInjector.injectMEventBusWrapper(signatureFragment, eventBusWrapperProvider.get());
      return signatureFragment;
    }

    /**
     * Analytics and event bus, both cached singletons.
     */
    @CanIgnoreReturnValue
    private StopAutoReceiptsNotificationModal injectStopAutoReceiptsNotificationModal(
        StopAutoReceiptsNotificationModal stopAutoReceiptsNotificationModal) {
      StopAutoReceiptsNotificationModal_MembersInjector.injectAnalytics(stopAutoReceiptsNotificationModal, bindAnalyticsProvider.get());
      StopAutoReceiptsNotificationModal_MembersInjector.injectEventBusWrapper(stopAutoReceiptsNotificationModal, eventBusWrapperProvider.get());
      return stopAutoReceiptsNotificationModal;
    }

    /**
     * Injects the Bluetooth smart scanner with the cached state-change helper, observability
     * adapter and analytics.
     */
    @CanIgnoreReturnValue
    private SumUpBtSmartScanner injectSumUpBtSmartScanner(SumUpBtSmartScanner sumUpBtSmartScanner) {
      SumUpBtSmartScanner_MembersInjector.injectMBluetoothStateChangeHelper(sumUpBtSmartScanner, bluetoothStateChangeHelperProvider.get());
      SumUpBtSmartScanner_MembersInjector.injectMObservabilityAdapter(sumUpBtSmartScanner, bindReaderObservabilityAdapterStubProvider.get());
      SumUpBtSmartScanner_MembersInjector.injectMAnalyticsTracker(sumUpBtSmartScanner, bindAnalyticsProvider.get());
      return sumUpBtSmartScanner;
    }

    /**
     * Base fields first. Then the failure fragment receives its own affiliate and config fields
     * (the same objects), a new login toggle and a new ReceiptPresenter.
     */
    @CanIgnoreReturnValue
    private TxFailedFragment injectTxFailedFragment(TxFailedFragment txFailedFragment) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(txFailedFragment, affiliateModelProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(txFailedFragment, bindConfigProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(txFailedFragment, eventBusWrapperProvider.get());
      TxFailedFragment_MembersInjector.injectMImageLoader(txFailedFragment, provideImageLoaderProvider.get());
      TxFailedFragment_MembersInjector.injectMAffiliateModel(txFailedFragment, affiliateModelProvider.get());
      TxFailedFragment_MembersInjector.injectMIdentityAuthLoginToggle(txFailedFragment, identityAuthLoginToggle());
      TxFailedFragment_MembersInjector.injectMConfigProvider(txFailedFragment, bindConfigProvider.get());
      TxFailedFragment_MembersInjector.injectMLoginIntentProvider(txFailedFragment, loginIntentProvider.get());
      TxFailedFragment_MembersInjector.injectMEventBusWrapper(txFailedFragment, eventBusWrapperProvider.get());
      TxFailedFragment_MembersInjector.injectMReceiptPresenter(txFailedFragment, receiptPresenter());
      TxFailedFragment_MembersInjector.injectMPermissionUtils(txFailedFragment, bindPermissionUtilsProvider.get());
      return txFailedFragment;
    }

    /**
     * Same order as the failure fragment. Both get a new ReceiptPresenter, and this one also gets
     * a new CoroutinesDispatcherProvider.
     */
    @CanIgnoreReturnValue
    private TxSuccessFragment injectTxSuccessFragment(TxSuccessFragment txSuccessFragment) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(txSuccessFragment, affiliateModelProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(txSuccessFragment, bindConfigProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(txSuccessFragment, eventBusWrapperProvider.get());
      TxSuccessFragment_MembersInjector.injectImageLoader(txSuccessFragment, provideImageLoaderProvider.get());
      TxSuccessFragment_MembersInjector.injectAffiliateModel(txSuccessFragment, affiliateModelProvider.get());
      TxSuccessFragment_MembersInjector.injectPermissionUtils(txSuccessFragment, bindPermissionUtilsProvider.get());
      TxSuccessFragment_MembersInjector.injectAnalytics(txSuccessFragment, bindAnalyticsProvider.get());
      TxSuccessFragment_MembersInjector.injectConfigProvider(txSuccessFragment, bindConfigProvider.get());
      TxSuccessFragment_MembersInjector.injectEventBusWrapper(txSuccessFragment, eventBusWrapperProvider.get());
      TxSuccessFragment_MembersInjector.injectReceiptPresenter(txSuccessFragment, receiptPresenter());
      TxSuccessFragment_MembersInjector.injectCoroutinesDispatcherProvider(txSuccessFragment, new CoroutinesDispatcherProvider());
      return txSuccessFragment;
    }

    /**
     * Only the shared image loader is injected into each view holder.
     */
    @CanIgnoreReturnValue
    private ListSelectionAdapter.ViewHolder injectViewHolder(ListSelectionAdapter.ViewHolder viewHolder) {
      ListSelectionAdapter_ViewHolder_MembersInjector.injectMImageLoader(viewHolder, provideImageLoaderProvider.get());
      return viewHolder;
    }

    /**
     * Fields declared on the jsonEnvelope base are filled before rpcAction's own location manager
     * and environment handler. All five values are cached singletons.
     */
    @CanIgnoreReturnValue
    private rpcAction injectrpcAction(rpcAction rpcAction) {
      jsonEnvelope_MembersInjector.injectMIdentityModel(rpcAction, identityModelProvider.get());
      jsonEnvelope_MembersInjector.injectMAffiliateModel(rpcAction, affiliateModelProvider.get());
      jsonEnvelope_MembersInjector.injectMReaderCoreManager(rpcAction, readerCoreManagerProvider.get());
      rpcAction_MembersInjector.injectMLocationManager(rpcAction, provideLocationManagerProvider.get());
      rpcAction_MembersInjector.injectMEnvironmentHandler(rpcAction, bindEnvironmentHandlerProvider.get());
      return rpcAction;
    }

    /**
     * New factory per LoginActivity injection. It builds its own auth-request config provider and
     * observability logger and reuses the cached wrapper, experiment stub and auth request
     * provider.
     */
    private LoginViewModel.Factory loginViewModelFactory() {
      return new LoginViewModel.Factory(bindFirebaseWrapperProvider.get(), bindOptimizelyProvider.get(), appAuthRequestConfigProvider(), bindAuthRequestProvider.get(), new StubIdentityObservabilityLogger());
    }

    /**
     * New per injection of ReaderModuleCoreState; shares identity, preference, rpc and core
     * singletons with the rest of the graph.
     */
    private LogoutReaderUtils logoutReaderUtils() {
      return new LogoutReaderUtils(identityModelProvider.get(), identityAuthLoginToggle(), readerPreferencesManagerProvider.get(), identityPreferencesManagerProvider.get(), bindAuthRequestProvider.get(), affiliateModelProvider.get(), rpcReaderManagerProvider.get(), readerCoreManagerProvider.get());
    }

    /**
     * New per view-model factory, over the shared context and preferences.
     */
    private MerchantActivationCodeMapper merchantActivationCodeMapper() {
      return new MerchantActivationCodeMapper(provideContextProvider.get(), readerPreferencesManagerProvider.get());
    }

    /**
     * Used by EndpointResolver (id 44), EmvCardReaderController (id 53) and PaymentController (id
     * 54). All three are cached, so each holds one flag object of its own.
     */
    private MergedCheckoutFeatureFlag mergedCheckoutFeatureFlag() {
      return new MergedCheckoutFeatureFlag(cardReaderHelperProvider.get(), bindRemoteConfigProvider.get(), bindConfigProvider.get());
    }

    /**
     * New per SSO view-model factory, wrapping the shared migration repository stub.
     */
    private MigrationTrialHelper migrationTrialHelper() {
      return new MigrationTrialHelper(bindMigrationTrialRepositoryProvider.get());
    }

    /**
     * Unscoped, but built from two singletons, so every NetworkUtils resolves endpoints through
     * the same resolver and sends requests through the same OkHttp client.
     */
    private NetworkUtils networkUtils() {
      return new NetworkUtils(endpointResolverProvider.get(), provideOkHttpClientProvider.get());
    }

    /**
     * Reached only through urlUtils(); new each time.
     */
    private OSUtils oSUtils() {
      return new OSUtils(provideContextProvider.get(), bindConfigProvider.get());
    }

    /**
     * Reached only when PermissionManager (id 27) is first built, so one storage exists per
     * component.
     */
    private PermissionPreferenceStorage permissionPreferenceStorage() {
      return new PermissionPreferenceStorage(preferenceStorageBuilder());
    }

    /**
     * New builder each call. The environment, permission and MFA storage each receive their own
     * builder over the same cached context.
     */
    private PreferenceStorageBuilder preferenceStorageBuilder() {
      return new PreferenceStorageBuilder(provideContextProvider.get());
    }

    /**
     * Builds a new ReaderAffiliateHelper with the same arguments as the cached binding at id 20.
     * Screens injected through this get per-injection copies, while affiliateHelper() returns the
     * cached one.
     */
    private ReaderAffiliateHelper readerAffiliateHelper() {
      return new ReaderAffiliateHelper(bindConfigProvider.get(), affiliateModelProvider.get());
    }

    /**
     * New per presenter construction and per member injection, over shared analytics, config,
     * identity, core and preference singletons.
     */
    private ReaderCheckoutTracking readerCheckoutTracking() {
      return new ReaderCheckoutTracking(bindAnalyticsProvider.get(), bindReaderObservabilityAdapterStubProvider.get(), bindConfigProvider.get(), identityModelProvider.get(), readerCoreManagerProvider.get(), cardReaderHelperProvider.get(), readerPreferencesManagerProvider.get());
    }

    /**
     * New per firmware-update controller and per setup controller; shares analytics, helper and
     * preferences.
     */
    private ReaderFirmwareUpdateTracking readerFirmwareUpdateTracking() {
      return new ReaderFirmwareUpdateTracking(bindAnalyticsProvider.get(), cardReaderHelperProvider.get(), readerPreferencesManagerProvider.get());
    }

    /**
     * Unscoped wrapper over the single configuration model; many screens, the affiliate model and
     * the USB discovery controller each get their own.
     */
    private ReaderOSUtils readerOSUtils() {
      return new ReaderOSUtils(readerConfigurationModelProvider.get());
    }

    /**
     * New per transaction result fragment, over nine singletons. The no-op
     * inject(ReceiptPresenter) does not touch these instances.
     */
    private ReceiptPresenter receiptPresenter() {
      return new ReceiptPresenter(affiliateModelProvider.get(), identityModelProvider.get(), bindReaderObservabilityAdapterStubProvider.get(), autoReceiptFeatureFlagProvider.get(), bindAnalyticsProvider.get(), bindConfigProvider.get(), eventBusWrapperProvider.get(), bindReceiptPrinterInterfaceProvider.get(), readerPreferencesManagerProvider.get());
    }

    /**
     * Built afresh for every identityAuthLoginToggle() call through registerSsoFeatureFlag().
     */
    private RegisterRemoteConfig registerRemoteConfig() {
      return new RegisterRemoteConfig(provideContextProvider.get(), bindConfigProvider.get(), bindRemoteConfigProvider.get(), provideGsonProvider.get());
    }

    /**
     * New flag per login toggle, wrapping a new RegisterRemoteConfig.
     */
    private RegisterSsoFeatureFlag registerSsoFeatureFlag() {
      return new RegisterSsoFeatureFlag(registerRemoteConfig());
    }

    /**
     * Nineteen arguments. The migration helper, auth-request config provider and observability
     * logger are built new per factory, and the rest are cached singletons.
     */
    private SSOLoginViewModel.Factory sSOLoginViewModelFactory() {
      return new SSOLoginViewModel.Factory(bindAnalyticsProvider.get(), bindOptimizelyProvider.get(), new StubIdentityObservabilityLogger(), identityPreferencesManagerProvider.get(), readerConfigurationModelProvider.get(), identityModelProvider.get(), bindRemoteConfigProvider.get(), bindLoginFlowTrackerProvider.get(), bindAuthRequestProvider.get(), cancelConsentUnauthenticatedUseCaseProvider.get(), migrationTrialHelper(), rpcReaderManagerProvider.get(), readerPreferencesManagerProvider.get(), bindFirebaseWrapperProvider.get(), affiliateModelProvider.get(), bindConfigProvider.get(), eventBusWrapperProvider.get(), provideDeviceInformationProvider.get(), appAuthRequestConfigProvider());
    }

    /**
     * Delegates to the base module with the raw context. Used by the identity and reader
     * preference managers and by every FeatureFlagPreferenceManager.
     */
    private SharedPreferences sharedPreferences() {
      return HiltBaseCommonModule_Companion_ProvideSharedPreferencesFactory.provideSharedPreferences(context);
    }

    /**
     * Unscoped and built often: the card reader helper, presenter (twice), setup controller, USB
     * discovery controller, its permission use case and the setup-intent use case each make their
     * own. Each call also builds new FeatureUtils.
     */
    private SoloUsbIdentifier soloUsbIdentifier() {
      return new SoloUsbIdentifier(provideContextProvider.get(), provideUsbManagerProvider.get(), featureUtils());
    }

    /**
     * New per reset-option fragment, with a BluetoothHelper distinct from the fragment's own.
     */
    private ToggleBluetoothUseCase toggleBluetoothUseCase() {
      return new ToggleBluetoothUseCase(bluetoothHelper());
    }

    /**
     * New per view-model factory, with one of the factory's three tile helpers.
     */
    private ToggleHeaderMapper toggleHeaderMapper() {
      return new ToggleHeaderMapper(provideContextProvider.get(), cardReaderTileHelper(), readerConfigurationModelProvider.get());
    }

    /**
     * Built for each migration helper; new FeatureUtils, plus cached remote config, Gson, user
     * details and config.
     */
    private TransactionStatusScreenFeatureFlag transactionStatusScreenFeatureFlag() {
      return new TransactionStatusScreenFeatureFlag(bindRemoteConfigProvider.get(), featureUtils(), provideGsonProvider.get(), provideUserDetailsProvider.get(), bindConfigProvider.get());
    }

    /**
     * New per API-driven payment activity injection; combines the cached TxResultApi, a new flag
     * and a new success-screen factory.
     */
    private TransactionStatusScreenMigrationHelper transactionStatusScreenMigrationHelper() {
      return new TransactionStatusScreenMigrationHelper(txResultApiProvider.get(), transactionStatusScreenFeatureFlag(), transactionSuccessScreenFactory());
    }

    /**
     * New per migration helper, over the cached TxResultApi.
     */
    private TransactionSuccessScreenFactory transactionSuccessScreenFactory() {
      return new TransactionSuccessScreenFactory(txResultApiProvider.get());
    }

    /**
     * New per WebUtil and per LoginActivity injection, each with its own OSUtils.
     */
    private UrlUtils urlUtils() {
      return new UrlUtils(oSUtils());
    }

    /**
     * Used by the presenter (twice per presenter) and the cached setup controller. Each carries
     * its own USB identifier, permission use case and dispatcher provider, but shares the
     * UsbManager and event bus.
     */
    private UsbDiscoveryController usbDiscoveryController() {
      return new UsbDiscoveryController(provideContextProvider.get(), provideUsbManagerProvider.get(), eventBusWrapperProvider.get(), readerOSUtils(), soloUsbIdentifier(), checkUsbPermissionsUseCase(), new CoroutinesDispatcherProvider());
    }

    /**
     * Uses the raw context and is reached only from ReaderCoreManager (id 23), so one per
     * component.
     */
    private UsbPowerCycleManager usbPowerCycleManager() {
      return new UsbPowerCycleManager(context, bindConfigProvider.get());
    }

    /**
     * New per loginStateProvider() call, reading the shared identity model.
     */
    private UserLoginStateProvider userLoginStateProvider() {
      return new UserLoginStateProvider(identityModelProvider.get());
    }

    /**
     * New per troubleshooting fragment injection, each with its own URL utils.
     */
    private WebUtil webUtil() {
      return new WebUtil(urlUtils());
    }

    /**
     * Returns a new AccessTokenHelper per call, exposed through the AccessTokenChecker interface.
     */
    @Override
    public AccessTokenChecker accessTokenChecker() {
      return accessTokenHelper();
    }

    /**
     * Returns the cached ReaderAffiliateHelper from id 20, not a copy from
     * readerAffiliateHelper().
     */
    @Override
    public AffiliateHelper affiliateHelper() {
      return bindAffiliateHelperProvider.get();
    }

    /**
     * The single AppConfigProvider, returned as ConfigProvider.
     */
    @Override
    public ConfigProvider configProvider() {
      return bindConfigProvider.get();
    }

    /**
     * New per call; not cached.
     */
    @Override
    public CoroutinesDispatcherProvider coroutinesDispatcherProvider() {
      return new CoroutinesDispatcherProvider();
    }

    /**
     * Same object as getEventBus() returns.
     */
    @Override
    public EventBusWrapper eventBusWrapper() {
      return eventBusWrapperProvider.get();
    }

    /**
     * New ExpiredTokenCallback per call.
     */
    @Override
    public ExpiredTokenHandler expiredTokenHandler() {
      return expiredTokenCallback();
    }

    @Override
    public FailureReasonStringMapper failureReasonStringMapper() {
      return bindFailuresReasonStringMapperProvider.get();
    }

    @Override
    public AffiliateModel getAffiliateModel() {
      return affiliateModelProvider.get();
    }

    @Override
    public EnvironmentHandler getEnvironmentHandler() {
      return bindEnvironmentHandlerProvider.get();
    }

    /**
     * Same cached wrapper as eventBusWrapper(), exposed under a second name.
     */
    @Override
    public EventBusWrapper getEventBus() {
      return eventBusWrapperProvider.get();
    }

    @Override
    public IdentityModel getIdentityModel() {
      return identityModelProvider.get();
    }

    @Override
    public IdentityPreferencesManager getIdentityPreferencesManager() {
      return identityPreferencesManagerProvider.get();
    }

    @Override
    public LoginIntentProvider getLoginIntentProvider() {
      return loginIntentProvider.get();
    }

    @Override
    public ReaderCoreManager getReaderCoreManager() {
      return readerCoreManagerProvider.get();
    }

    @Override
    public ReaderPreferencesManager getReaderPreferencesManager() {
      return readerPreferencesManagerProvider.get();
    }

    /**
     * Performs no injection: no members are bound for UserDetailsProvider, so the argument is left
     * as it is.
     */
    @Override
    public void inject(UserDetailsProvider userDetailsProvider) {
    }

    /**
     * New UserLoginStateProvider per call, exposed as LoginStateProvider.
     */
    @Override
    public LoginStateProvider loginStateProvider() {
      return userLoginStateProvider();
    }

    /**
     * The single OkHttpClient shared with every network consumer in the graph.
     */
    @Override
    public OkHttpClient okHttpClient() {
      return provideOkHttpClientProvider.get();
    }

    /**
     * Same PermissionManager instance the screens and the core manager receive.
     */
    @Override
    public PermissionUtils permissionUtils() {
      return bindPermissionUtilsProvider.get();
    }

    @Override
    public ReceiptPrintingHelperApi printerApi() {
      return bindReceiptPrinterInterfaceProvider.get();
    }

    @Override
    public TxResultApi txResultApi() {
      return txResultApiProvider.get();
    }

    /**
     * Performs no injection; instances of this type get their dependencies through their
     * constructors in this component.
     */
    @Override
    public void inject(SoloUsbIdentifier soloUsbIdentifier) {
    }

    /**
     * Performs no injection; receipt presenters built by receiptPresenter() already have their
     * dependencies.
     */
    @Override
    public void inject(ReceiptPresenter receiptPresenter) {
    }

    /**
     * Performs no injection for this activity; calling it leaves the activity unchanged.
     */
    @Override
    public void inject(ReaderTroubleshootingActivity readerTroubleshootingActivity) {
    }

    /**
     * Performs no injection for this activity; calling it leaves the activity unchanged.
     */
    @Override
    public void inject(PaymentSettingsActivity paymentSettingsActivity) {
    }

    /**
     * Performs no injection on the adapter itself; its view holders are injected through
     * inject(ListSelectionAdapter.ViewHolder).
     */
    @Override
    public void inject(ListSelectionAdapter listSelectionAdapter) {
    }

    /**
     * Performs no injection; the controller is left unchanged.
     */
    @Override
    public void inject(CheckoutAnimationController checkoutAnimationController) {
    }

    /**
     * Performs no injection; the view is left unchanged.
     */
    @Override
    public void inject(ClearableAutoCompleteTextView clearableAutoCompleteTextView) {
    }

    @Override
    public void inject(ReaderModuleCoreState readerModuleCoreState) {
      injectReaderModuleCoreState(readerModuleCoreState);
    }

    @Override
    public void inject(LoginActivity loginActivity) {
      injectLoginActivity(loginActivity);
    }

    @Override
    public void inject(SSOLoginActivity sSOLoginActivity) {
      injectSSOLoginActivity(sSOLoginActivity);
    }

    @Override
    public void inject(rpcAction rpcAction) {
      injectrpcAction(rpcAction);
    }

    @Override
    public void inject(AutoReceiptSettingsActivity autoReceiptSettingsActivity) {
      injectAutoReceiptSettingsActivity(autoReceiptSettingsActivity);
    }

    @Override
    public void inject(BtTroubleshootingActivity btTroubleshootingActivity) {
      injectBtTroubleshootingActivity(btTroubleshootingActivity);
    }

    @Override
    public void inject(CardReaderPageActivity cardReaderPageActivity) {
      injectCardReaderPageActivity(cardReaderPageActivity);
    }

    @Override
    public void inject(CardReaderPaymentAPIDrivenPageActivity cardReaderPaymentAPIDrivenPageActivity) {
      // The largest screen injection in this component; see the helper for which fields are fresh
      // and which are shared.
      injectCardReaderPaymentAPIDrivenPageActivity(cardReaderPaymentAPIDrivenPageActivity);
    }

    @Override
    public void inject(CardReaderPaymentFragment cardReaderPaymentFragment) {
      injectCardReaderPaymentFragment(cardReaderPaymentFragment);
    }

    @Override
    public void inject(ApplicationSelectionFragment applicationSelectionFragment) {
      injectApplicationSelectionFragment(applicationSelectionFragment);
    }

    @Override
    public void inject(CardReaderSetupActivity cardReaderSetupActivity) {
      injectCardReaderSetupActivity(cardReaderSetupActivity);
    }

    @Override
    public void inject(ListSelectionFragment listSelectionFragment) {
      injectListSelectionFragment(listSelectionFragment);
    }

    @Override
    public void inject(PaymentSettingsFragment paymentSettingsFragment) {
      injectPaymentSettingsFragment(paymentSettingsFragment);
    }

    @Override
    public void inject(PinPlusBtMoreHelpFragment pinPlusBtMoreHelpFragment) {
      injectPinPlusBtMoreHelpFragment(pinPlusBtMoreHelpFragment);
    }

    @Override
    public void inject(PinPlusBtToggleFragment pinPlusBtToggleFragment) {
      injectPinPlusBtToggleFragment(pinPlusBtToggleFragment);
    }

    @Override
    public void inject(PinPlusErrorFragment pinPlusErrorFragment) {
      injectPinPlusErrorFragment(pinPlusErrorFragment);
    }

    @Override
    public void inject(PinPlusFirmwareUploadFailedFragment pinPlusFirmwareUploadFailedFragment) {
      injectPinPlusFirmwareUploadFailedFragment(pinPlusFirmwareUploadFailedFragment);
    }

    @Override
    public void inject(PinPlusFirmwareUploadOngoingFragment pinPlusFirmwareUploadOngoingFragment) {
      injectPinPlusFirmwareUploadOngoingFragment(pinPlusFirmwareUploadOngoingFragment);
    }

    @Override
    public void inject(PinPlusOverlayPageFragment pinPlusOverlayPageFragment) {
      injectPinPlusOverlayPageFragment(pinPlusOverlayPageFragment);
    }

    @Override
    public void inject(PinPlusSelectBtSmartDiscoveryFragment pinPlusSelectBtSmartDiscoveryFragment) {
      injectPinPlusSelectBtSmartDiscoveryFragment(pinPlusSelectBtSmartDiscoveryFragment);
    }

    @Override
    public void inject(PinPlusBluetoothDiscoveryFragment pinPlusBluetoothDiscoveryFragment) {
      injectPinPlusBluetoothDiscoveryFragment(pinPlusBluetoothDiscoveryFragment);
    }

    @Override
    public void inject(ReadCardFragment readCardFragment) {
      // Each call builds a new CardReaderPresenter for the fragment.
      injectReadCardFragment(readCardFragment);
    }

    @Override
    public void inject(StopAutoReceiptsNotificationModal stopAutoReceiptsNotificationModal) {
      injectStopAutoReceiptsNotificationModal(stopAutoReceiptsNotificationModal);
    }

    @Override
    public void inject(SumUpBtSmartScanner sumUpBtSmartScanner) {
      injectSumUpBtSmartScanner(sumUpBtSmartScanner);
    }

    @Override
    public void inject(TxFailedFragment txFailedFragment) {
      injectTxFailedFragment(txFailedFragment);
    }

    @Override
    public void inject(TxSuccessFragment txSuccessFragment) {
      injectTxSuccessFragment(txSuccessFragment);
    }

    @Override
    public void inject(BtTroubleshootingFragment btTroubleshootingFragment) {
      injectBtTroubleshootingFragment(btTroubleshootingFragment);
    }

    @Override
    public void inject(BtResetHomeFragment btResetHomeFragment) {
      injectBtResetHomeFragment(btResetHomeFragment);
    }

    @Override
    public void inject(ListSelectionAdapter.ViewHolder viewHolder) {
      injectViewHolder(viewHolder);
    }

    @Override
    public void inject(PaymentSettingAdapter paymentSettingAdapter) {
      injectPaymentSettingAdapter(paymentSettingAdapter);
    }

    @Override
    public void inject(SignatureFragment signatureFragment) {
      injectSignatureFragment(signatureFragment);
    }

    @Override
    public void inject(BluetoothResetInstructionsFragment bluetoothResetInstructionsFragment) {
      injectBluetoothResetInstructionsFragment(bluetoothResetInstructionsFragment);
    }

    @Override
    public void inject(BluetoothSetupInstructionsFragment bluetoothSetupInstructionsFragment) {
      injectBluetoothSetupInstructionsFragment(bluetoothSetupInstructionsFragment);
    }

    @Override
    public void inject(BtConnectionFailureFragment btConnectionFailureFragment) {
      injectBtConnectionFailureFragment(btConnectionFailureFragment);
    }

    @Override
    public void inject(BtResetOptionFragment btResetOptionFragment) {
      injectBtResetOptionFragment(btResetOptionFragment);
    }

    @Override
    public void inject(ReaderNotFoundFragment readerNotFoundFragment) {
      injectReaderNotFoundFragment(readerNotFoundFragment);
    }

    @Override
    public void inject(ReaderSelectionFragment readerSelectionFragment) {
      injectReaderSelectionFragment(readerSelectionFragment);
    }

    // Builds the binding selected by id; scoping is applied by the wrapping providers in initialize().
    public static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * Back-reference used to reach component fields and factory methods at get() time, which is
       * what lets providers be created before the fields they depend on are assigned.
       */
      private final ReaderSDKSingletonComponentImpl readerSDKSingletonComponentImpl;

      /**
       * Selects the case in get(). Ids 0 through 55 are each assigned once in initialize(); any
       * other value fails with AssertionError.
       */
      private final int id;

      /**
       * Holds no state besides the component and id, so creating one is cheap.
       */
      public SwitchingProvider(ReaderSDKSingletonComponentImpl readerSDKSingletonComponentImpl, int id) {
        this.readerSDKSingletonComponentImpl = readerSDKSingletonComponentImpl;
        this.id = id;
      }

      /**
       * Builds a new object on every call. Caching lives only in the DoubleCheck or SingleCheck
       * wrapper, so calling an unwrapped SwitchingProvider directly would bypass the singleton.
       * The unchecked cast holds only because initialize() pairs each id with a field of the
       * matching type.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          // Identity model: its own login toggle, the cached auth request provider and preferences
          // manager, and a device-UUID factory over the raw context. Device information (17), the
          // rpc manager (10) and the receipt service (46) each trigger this first.
          case 0:
          return (T) new IdentityModel(readerSDKSingletonComponentImpl.identityAuthLoginToggle(), readerSDKSingletonComponentImpl.bindAuthRequestProvider.get(), readerSDKSingletonComponentImpl.identityPreferencesManagerProvider.get(), readerSDKSingletonComponentImpl.deviceUuidFactory());

          // The config provider depends on build configuration (id 2), so the first ConfigProvider
          // request also creates the BuildConfiguration singleton.
          case 1:
          return (T) new AppConfigProvider(readerSDKSingletonComponentImpl.provideBuildConfigurationProvider.get());

          // Static module method with no inputs, cached by its DoubleCheck wrapper.
          case 2:
          return (T) DaggerSDKSingletonModule_Companion_ProvideBuildConfigurationFactory.provideBuildConfiguration();

          // Reads whatever sharedPreferences() returns for the raw context.
          case 3:
          return (T) new IdentityPreferencesManager(readerSDKSingletonComponentImpl.sharedPreferences());

          // AffiliateModel takes a new ReaderOSUtils, which reads the cached configuration model
          // (id 5).
          case 4:
          return (T) new AffiliateModel(readerSDKSingletonComponentImpl.readerOSUtils());

          case 5:
          return (T) new ReaderConfigurationModel();

          // Wraps the raw context through the base module; cached by the wrapper in initialize().
          case 6:
          return (T) HiltBaseCommonModule_Companion_ProvideContextFactory.provideContext(readerSDKSingletonComponentImpl.context);

          // Built through the stub's factory and cached as the RemoteConfig binding.
          case 7:
          return (T) RemoteConfigurationStub_Factory.newInstance();

          case 8:
          return (T) HiltBaseSerializationModule_Companion_ProvideGsonFactory.provideGson();

          case 9:
          return (T) new StubAuthRequestProvider();

          // The rpc manager receives bindTokenProvider as a Provider, not a value. Building it
          // resolves the identity model, the JSON-RPC client (and through it OkHttp, device
          // information and the environment handler) and the login intent provider.
          case 10:
          return (T) rpcReaderManager_Factory.newInstance(readerSDKSingletonComponentImpl.identityAuthLoginToggle(), readerSDKSingletonComponentImpl.identityModelProvider.get(), readerSDKSingletonComponentImpl.bindTokenProvider, readerSDKSingletonComponentImpl.provideJsonRpcHttpReaderClientProvider.get(), readerSDKSingletonComponentImpl.loginIntentProvider.get());

          case 11:
          return (T) new StubTokenProvider();

          case 12:
          // Pulls five singletons plus device information. Device information needs the identity
          // model, so building the client may first build the identity model if it is not yet
          // cached.
          return (T) HiltReaderDependenciesSingletonModule_Companion_ProvideJsonRpcHttpReaderClientFactory.provideJsonRpcHttpReaderClient(readerSDKSingletonComponentImpl.bindAnalyticsProvider.get(), readerSDKSingletonComponentImpl.bindReaderObservabilityAdapterStubProvider.get(), readerSDKSingletonComponentImpl.bindJsonRpcLoggerStubProvider.get(), readerSDKSingletonComponentImpl.provideOkHttpClientProvider.get(), readerSDKSingletonComponentImpl.provideDeviceInformationProvider.get(), readerSDKSingletonComponentImpl.bindEnvironmentHandlerProvider.get());

          case 13:
          return (T) new AnalyticsTrackerStub();

          case 14:
          return (T) new ReaderObservabilityAdapterStub();

          case 15:
          return (T) new JsonRpcLoggerStub();

          case 16:
          // OkHttp client from the base network module, built with the SSL bypass helper, a new
          // OtelOkhttpFactoryStub and the shared config.
          return (T) HiltBaseNetworkModule_Companion_ProvideOkHttpClientFactory.provideOkHttpClient(readerSDKSingletonComponentImpl.bypassSSLHelper(), new OtelOkhttpFactoryStub(), readerSDKSingletonComponentImpl.bindConfigProvider.get());

          case 17:
          // Uses the raw context and the identity model; cached, so device data is computed once
          // per component.
          return (T) HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory.provideDeviceInformation(readerSDKSingletonComponentImpl.context, readerSDKSingletonComponentImpl.identityModelProvider.get());

          case 18:
          // Built with its own EnvironmentStorage; cached and exposed as the EnvironmentHandler.
          return (T) new EnvironmentProvider(readerSDKSingletonComponentImpl.provideContextProvider.get(), readerSDKSingletonComponentImpl.bindConfigProvider.get(), readerSDKSingletonComponentImpl.environmentStorage());

          case 19:
          // Builds its own login toggle while sharing the auth request provider and affiliate
          // model.
          return (T) new LoginIntentProvider(readerSDKSingletonComponentImpl.identityAuthLoginToggle(), readerSDKSingletonComponentImpl.bindAuthRequestProvider.get(), readerSDKSingletonComponentImpl.affiliateModelProvider.get());

          case 20:
          // Same construction as readerAffiliateHelper(), but this result is cached as the
          // AffiliateHelper singleton.
          return (T) new ReaderAffiliateHelper(readerSDKSingletonComponentImpl.bindConfigProvider.get(), readerSDKSingletonComponentImpl.affiliateModelProvider.get());

          case 21:
          // The wrapper takes the cached EventBus from id 22, so it never creates a second bus.
          return (T) new EventBusWrapper(readerSDKSingletonComponentImpl.provideEventBusProvider.get());

          case 22:
          return (T) HiltBaseCommonEventBusModule_Companion_ProvideEventBusFactory.provideEventBus();

          case 23:
          // First construction resolves preferences, the card reader helper, permission manager,
          // tip helper and event bus. It also builds a fresh BluetoothHelper, USB power-cycle
          // manager and CardReaderManager, which only this object holds.
          return (T) new ReaderCoreManager(readerSDKSingletonComponentImpl.provideContextProvider.get(), readerSDKSingletonComponentImpl.readerPreferencesManagerProvider.get(), readerSDKSingletonComponentImpl.bluetoothHelper(), readerSDKSingletonComponentImpl.bindAnalyticsProvider.get(), readerSDKSingletonComponentImpl.cardReaderHelperProvider.get(), readerSDKSingletonComponentImpl.bindReaderObservabilityAdapterStubProvider.get(), readerSDKSingletonComponentImpl.bindPermissionUtilsProvider.get(), readerSDKSingletonComponentImpl.bindRemoteConfigProvider.get(), readerSDKSingletonComponentImpl.bindConfigProvider.get(), readerSDKSingletonComponentImpl.tipOnCardReaderHelperProvider.get(), readerSDKSingletonComponentImpl.eventBusWrapperProvider.get(), readerSDKSingletonComponentImpl.usbPowerCycleManager(), readerSDKSingletonComponentImpl.cardReaderManager());

          case 24:
          // Reader preferences use the same SharedPreferences source as identity preferences and
          // feature flags.
          return (T) new ReaderPreferencesManager(readerSDKSingletonComponentImpl.sharedPreferences(), readerSDKSingletonComponentImpl.provideContextProvider.get());

          case 25:
          // Builds its own USB identifier; the preferences and observability adapter are the
          // shared ones.
          return (T) new CardReaderHelper(readerSDKSingletonComponentImpl.soloUsbIdentifier(), readerSDKSingletonComponentImpl.readerPreferencesManagerProvider.get(), readerSDKSingletonComponentImpl.bindReaderObservabilityAdapterStubProvider.get());

          case 26:
          // Module method over the raw context, cached so one UsbManager reference is shared.
          return (T) HiltReaderDependenciesSingletonModule_Companion_ProvideUsbManagerFactory.provideUsbManager(readerSDKSingletonComponentImpl.context);

          case 27:
          // Builds its preference storage and settings helpers here; dialog helper and config are
          // the cached ones.
          return (T) new PermissionManager(readerSDKSingletonComponentImpl.permissionDialogHelperProvider.get(), readerSDKSingletonComponentImpl.permissionPreferenceStorage(), new AppPermissionSettings(), readerSDKSingletonComponentImpl.bindConfigProvider.get(), new NotificationPermissionSDK());

          case 28:
          return (T) new PermissionDialogHelper();

          case 29:
          // Tip helper built from shared preferences and the identity model.
          return (T) new TipOnCardReaderHelper(readerSDKSingletonComponentImpl.readerPreferencesManagerProvider.get(), readerSDKSingletonComponentImpl.identityModelProvider.get());

          case 30:
          return (T) new TxResultApi();

          case 31:
          return (T) new ReceiptPrintingHelperStub();

          case 32:
          return (T) new PrintFailureReasonMessageMapper();

          case 33:
          // The location manager requires the health tracker (id 34), which requires analytics, so
          // the first location request builds both.
          return (T) HiltReaderDependenciesSingletonModule_Companion_ProvideLocationManagerFactory.provideLocationManager(readerSDKSingletonComponentImpl.provideContextProvider.get(), readerSDKSingletonComponentImpl.locationServicesHealthTrackerProvider.get(), readerSDKSingletonComponentImpl.bindConfigProvider.get());

          case 34:
          return (T) new LocationServicesHealthTracker(readerSDKSingletonComponentImpl.bindAnalyticsProvider.get());

          case 35:
          return (T) new OptimizelyStub();

          case 36:
          return (T) new StubLoginFlowTracker();

          case 37:
          // Shares analytics and identity preferences with the login screens.
          return (T) new RegisterSerialNumberTracking(readerSDKSingletonComponentImpl.bindAnalyticsProvider.get(), readerSDKSingletonComponentImpl.identityPreferencesManagerProvider.get());

          case 38:
          // Uses the shared OkHttp client and environment handler.
          return (T) new CancelConsentUnauthenticatedUseCase(readerSDKSingletonComponentImpl.provideOkHttpClientProvider.get(), readerSDKSingletonComponentImpl.bindEnvironmentHandlerProvider.get());

          case 39:
          return (T) new FirebaseWrapperStub();

          case 40:
          // Cached through SingleCheck rather than DoubleCheck; see the field comment.
          return (T) new ReaderMfaPreferenceStorage(readerSDKSingletonComponentImpl.preferenceStorageBuilder());

          case 41:
          return (T) new StubMigrationRepository();

          case 42:
          return (T) new BtTroubleshootingModel();

          case 43:
          return (T) new ReaderQualityIndicatorEventHandler(readerSDKSingletonComponentImpl.readerPreferencesManagerProvider.get(), readerSDKSingletonComponentImpl.cardReaderHelperProvider.get(), readerSDKSingletonComponentImpl.bindReaderObservabilityAdapterStubProvider.get(), readerSDKSingletonComponentImpl.eventBusWrapperProvider.get());

          case 44:
          // Builds its own merged-checkout flag; cached, so this flag object lives as long as the
          // component.
          return (T) new EndpointResolver(readerSDKSingletonComponentImpl.mergedCheckoutFeatureFlag(), readerSDKSingletonComponentImpl.bindEnvironmentHandlerProvider.get());

          case 45:
          // Takes the unscoped receipt-service provider itself, so each get() the controller makes
          // builds a new ReceiptsService, while the rpc manager and event bus are shared.
          return (T) new CardReaderPaymentFlowController(readerSDKSingletonComponentImpl.provideReceiptServiceProvider, readerSDKSingletonComponentImpl.rpcReaderManagerProvider.get(), readerSDKSingletonComponentImpl.networkUtils(), readerSDKSingletonComponentImpl.eventBusWrapperProvider.get());

          case 46:
          // Runs on every get() of the unscoped receipt-service provider. All inputs are
          // singletons except the login toggle, which is new each time.
          return (T) HiltReaderReceiptModule_Companion_ProvideReceiptServiceFactory.provideReceiptService(readerSDKSingletonComponentImpl.identityModelProvider.get(), readerSDKSingletonComponentImpl.bindTokenProvider.get(), readerSDKSingletonComponentImpl.identityAuthLoginToggle(), readerSDKSingletonComponentImpl.provideDeviceInformationProvider.get(), readerSDKSingletonComponentImpl.provideOkHttpClientProvider.get(), readerSDKSingletonComponentImpl.bindEnvironmentHandlerProvider.get());

          case 47:
          // Module method turning the identity model into user details; cached once.
          return (T) DaggerSDKSingletonModule_Companion_ProvideUserDetailsProviderFactory.provideUserDetailsProvider(readerSDKSingletonComponentImpl.identityModelProvider.get());

          case 48:
          return (T) new BluetoothStateChangeHelper();

          case 49:
          // Fifteen dependencies. The BluetoothHelper, USB discovery controller, USB identifier,
          // firmware tracking and troubleshooting-step use case are fresh; the rest are cached,
          // including the smart-discovery controller from id 50.
          return (T) new CardReaderSetupController(readerSDKSingletonComponentImpl.bluetoothHelper(), readerSDKSingletonComponentImpl.readerCoreManagerProvider.get(), readerSDKSingletonComponentImpl.readerConfigurationModelProvider.get(), readerSDKSingletonComponentImpl.cardReaderHelperProvider.get(), readerSDKSingletonComponentImpl.readerPreferencesManagerProvider.get(), readerSDKSingletonComponentImpl.readerQualityIndicatorEventHandlerProvider.get(), readerSDKSingletonComponentImpl.provideLocationManagerProvider.get(), readerSDKSingletonComponentImpl.usbDiscoveryController(), readerSDKSingletonComponentImpl.bindAnalyticsProvider.get(), readerSDKSingletonComponentImpl.bindReaderObservabilityAdapterStubProvider.get(), readerSDKSingletonComponentImpl.cardReaderBTSmartDiscoveryControllerProvider.get(), new GetNextTroubleshootingStepUseCase(), readerSDKSingletonComponentImpl.eventBusWrapperProvider.get(), readerSDKSingletonComponentImpl.soloUsbIdentifier(), readerSDKSingletonComponentImpl.readerFirmwareUpdateTracking());

          case 50:
          // Builds its own BluetoothHelper; the analytics, card reader helper and event bus are
          // shared.
          return (T) new CardReaderBTSmartDiscoveryController(readerSDKSingletonComponentImpl.bluetoothHelper(), readerSDKSingletonComponentImpl.bindAnalyticsProvider.get(), readerSDKSingletonComponentImpl.cardReaderHelperProvider.get(), readerSDKSingletonComponentImpl.eventBusWrapperProvider.get());

          case 51:
          return (T) new CardReaderMetricsHelper();

          case 52:
          // Image loader module method over the cached context and OkHttp client.
          return (T) DaggerSDKSingletonModule_Companion_ProvideImageLoaderFactory.provideImageLoader(readerSDKSingletonComponentImpl.provideContextProvider.get(), readerSDKSingletonComponentImpl.provideOkHttpClientProvider.get());

          case 53:
          // Shares the cached PaymentController (id 54) with the presenter and builds its own
          // merged-checkout flag.
          return (T) new EmvCardReaderController(readerSDKSingletonComponentImpl.paymentControllerProvider.get(), readerSDKSingletonComponentImpl.readerConfigurationModelProvider.get(), readerSDKSingletonComponentImpl.readerPreferencesManagerProvider.get(), readerSDKSingletonComponentImpl.readerQualityIndicatorEventHandlerProvider.get(), readerSDKSingletonComponentImpl.cardReaderHelperProvider.get(), readerSDKSingletonComponentImpl.rpcReaderManagerProvider.get(), readerSDKSingletonComponentImpl.mergedCheckoutFeatureFlag(), readerSDKSingletonComponentImpl.eventBusWrapperProvider.get());

          case 54:
          // Builds its own NetworkUtils and merged-checkout flag, and shares the rpc manager,
          // preferences and event bus.
          return (T) new PaymentController(readerSDKSingletonComponentImpl.rpcReaderManagerProvider.get(), readerSDKSingletonComponentImpl.networkUtils(), readerSDKSingletonComponentImpl.readerPreferencesManagerProvider.get(), readerSDKSingletonComponentImpl.mergedCheckoutFeatureFlag(), readerSDKSingletonComponentImpl.eventBusWrapperProvider.get());

          case 55:
          // Reads the cached remote config and user details.
          return (T) new AutoReceiptFeatureFlag(readerSDKSingletonComponentImpl.bindRemoteConfigProvider.get(), readerSDKSingletonComponentImpl.provideUserDetailsProvider.get());

          default:
          // Reached only if a SwitchingProvider is created with an id that has no case; the id is
          // carried in the error.
          throw new AssertionError(id);
        }
      }
    }
  }
}
