/*
 * Wires the card-reader module's objects together for Dagger. A Factory checks its two arguments
 * and builds ReaderAppSingletonComponentImpl, which stores the ReaderEntryPoint, draws most
 * dependencies from it, and assembles the rest with private builder methods. Each builder method
 * creates a fresh object graph on every call, so two callers, or two arguments of one constructor,
 * get separate instances. Only ReaderMfaPreferenceStorage and EndpointResolver are cached, through
 * the providers that initialize sets up. The inject overloads fill in the members of activities,
 * fragments and other objects that callers pass in, and the accessor methods hand entry-point
 * objects to other code. Every value read from the entry point goes through a null check that
 * throws NullPointerException when the value is null.
 */
package com.fenvevo.merchant.reader.di.dagger;

import android.content.Context;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.affiliate.AffiliateHelper;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.config.LoginStateProvider;
import com.fenvevo.base.common.config.UserDetailsProvider;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.featureflag.FeatureFlagPreferenceManager;
import com.fenvevo.base.common.featureflag.FeatureFlagProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;
import com.fenvevo.base.common.network.UriWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.base.common.storage.PreferenceStorageBuilder;
import com.fenvevo.base.common.token.AccessTokenChecker;
import com.fenvevo.base.common.token.ExpiredTokenHandler;
import com.fenvevo.base.common.util.LocaleUtils;
import com.fenvevo.base.common.util.OSUtils;
import com.fenvevo.base.common.util.UrlUtils;
import com.fenvevo.base.common.util.WebUtil;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.ReaderModuleCoreState_MembersInjector;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsActivity;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsActivity_MembersInjector;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsViewModel;
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsNotificationModal;
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsNotificationModal_MembersInjector;
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner;
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner_MembersInjector;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.FirmwareDownloadController;
import com.fenvevo.merchant.reader.controllers.UsbDiscoveryController;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderTileHelper;
import com.fenvevo.merchant.reader.helpers.EndpointResolver;
import com.fenvevo.merchant.reader.helpers.MergedCheckoutFeatureFlag;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.helpers.TransactionStatusScreenFeatureFlag;
import com.fenvevo.merchant.reader.helpers.TransactionStatusScreenMigrationHelper;
import com.fenvevo.merchant.reader.helpers.TransactionSuccessScreenFactory;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.authlogin.LoginViewModel;
import com.fenvevo.merchant.reader.identitylib.authlogin.RegisterSsoFeatureFlag;
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.models.RegisterRemoteConfig;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity_MembersInjector;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.AppAuthRequestConfigProvider;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.ReaderMfaPreferenceStorage;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity_MembersInjector;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginViewModel;
import com.fenvevo.merchant.reader.jsonRpcUtilities.jsonEnvelope_MembersInjector;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction_MembersInjector;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter_Factory;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter_MembersInjector;
import com.fenvevo.merchant.reader.presenter.ReceiptPresenter;
import com.fenvevo.merchant.reader.tracking.ReaderCheckoutTracking;
import com.fenvevo.merchant.reader.tracking.ReaderFirmwareUpdateTracking;
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity;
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
import com.fenvevo.print.contract.ReceiptPrintingHelperApi;
import com.fenvevo.print.contract.helper.FailureReasonStringMapper;
import com.fenvevo.txresult.api.TxResultApi;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Holder for the static factory() entry. The private constructor below means the class is never
 * instantiated; all real work happens in the nested component class.
 */
public final class DaggerReaderAppSingletonComponent {
  private DaggerReaderAppSingletonComponent() {
  }

  /**
   * Returns a new stateless Factory on each call. Repeated calls are harmless, but each create()
   * on any of them builds an independent component with its own cached providers.
   */
  public static ReaderAppSingletonComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Turns the two arguments of ReaderAppSingletonComponent.Factory.create into a component
   * instance. It keeps no state between calls.
   */
  public static final class Factory implements ReaderAppSingletonComponent.Factory {
    @Override
    public ReaderAppSingletonComponent create(Context applicationContext,
        ReaderEntryPoint readerEntryPoint) {
      // Both arguments are checked before anything is built, so a null context or entry point
      // fails here with NullPointerException rather than later inside a builder method.
      Preconditions.checkNotNull(applicationContext);
      Preconditions.checkNotNull(readerEntryPoint);
      // The constructor takes the entry point first and the context second, which is the reverse
      // of create's parameter order. Keep this in mind if either signature changes.
      return new ReaderAppSingletonComponentImpl(readerEntryPoint, applicationContext);
    }

    private Factory() {
    }
  }

  /**
   * The component itself. It answers component methods either by forwarding to readerEntryPoint or
   * by building objects on demand. Apart from its two providers it holds no mutable state, so
   * almost every call to a private builder returns a new object.
   */
  public static final class ReaderAppSingletonComponentImpl implements ReaderAppSingletonComponent {
    /**
     * Source of almost every external dependency. Each read goes through
     * Preconditions.checkNotNullFromComponent, so a null from any entry-point method surfaces as
     * NullPointerException at the moment a builder or injector asks for it, not at construction.
     */
    private final ReaderEntryPoint readerEntryPoint;

    /**
     * Reference to this component that is handed to each SwitchingProvider, so provider instances
     * can call the component's private builder methods when get() runs.
     */
    private final ReaderAppSingletonComponentImpl readerAppSingletonComponentImpl = this;

    /**
     * Wrapped in SingleCheck: the first built storage is remembered and returned on later calls
     * without locking. Under concurrent first use more than one instance can be built before one
     * is kept. Its only reader is appAuthRequestConfigProvider().
     */
    private Provider<ReaderMfaPreferenceStorage> readerMfaPreferenceStorageProvider;

    /**
     * Wrapped in DoubleCheck: exactly one EndpointResolver is built, under double-checked locking,
     * and shared by every NetworkUtils this component creates. Its only reader is networkUtils().
     */
    private Provider<EndpointResolver> endpointResolverProvider;

    /**
     * Private so that only the Factory can build the component, and only after its null checks
     * have passed.
     */
    private ReaderAppSingletonComponentImpl(ReaderEntryPoint readerEntryPointParam,
        Context applicationContextParam) {
      this.readerEntryPoint = readerEntryPointParam;
      // readerEntryPoint is assigned first and the providers second. Both must be set before the
      // constructor returns, because every builder that reads a provider field assumes it is
      // non-null.
      initialize(readerEntryPointParam, applicationContextParam);
    }

    /**
     * Used only by SwitchingProvider case 0. Because that provider is cached, in normal use one
     * builder is made for the single ReaderMfaPreferenceStorage.
     */
    private PreferenceStorageBuilder preferenceStorageBuilder() {
      return new PreferenceStorageBuilder(Preconditions.checkNotNullFromComponent(readerEntryPoint.context()));
    }

    /**
     * Most arguments are new per call, including a fresh LocaleUtils and UriWrapper. The MFA
     * preference storage, however, comes from the cached provider, so the SSO and plain login
     * view-model factories both get config providers that share one storage object.
     */
    private AppAuthRequestConfigProvider appAuthRequestConfigProvider() {
      return new AppAuthRequestConfigProvider(Preconditions.checkNotNullFromComponent(readerEntryPoint.context()), Preconditions.checkNotNullFromComponent(readerEntryPoint.deviceInformation()), Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()), new LocaleUtils(), readerMfaPreferenceStorageProvider.get(), new UriWrapper());
    }

    /**
     * Builds a new factory for each AutoReceiptSettingsActivity injection. Its three inputs are
     * read from the entry point at that moment.
     */
    private AutoReceiptSettingsViewModel.AutoReceiptsViewModelFactory autoReceiptsViewModelFactory(
        ) {
      return new AutoReceiptSettingsViewModel.AutoReceiptsViewModelFactory(Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()), Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
    }

    /**
     * Builds a new toggle on each call, together with a new RegisterSsoFeatureFlag and
     * RegisterRemoteConfig chain behind it. TxFailedFragment, LoginActivity and each
     * LogoutReaderUtils therefore get separate toggles.
     */
    private IdentityAuthLoginToggle identityAuthLoginToggle() {
      return new IdentityAuthLoginToggle(Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityPreferencesManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()), registerSsoFeatureFlag());
    }

    /**
     * Each call returns a new NetworkUtils, but all of them share the one EndpointResolver from
     * endpointResolverProvider. The OkHttpClient is whatever the entry point returns.
     */
    private NetworkUtils networkUtils() {
      return new NetworkUtils(endpointResolverProvider.get(), Preconditions.checkNotNullFromComponent(readerEntryPoint.okHttpClient()));
    }

    /**
     * Its only caller is SwitchingProvider case 1. Because that provider is cached, the flag built
     * when the EndpointResolver is first requested stays with that resolver for the component's
     * lifetime.
     */
    private MergedCheckoutFeatureFlag mergedCheckoutFeatureFlag() {
      return new MergedCheckoutFeatureFlag(Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderHelper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.remoteConfig()), Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
    }

    /**
     * Gets its own NetworkUtils from networkUtils(), separate from any other NetworkUtils passed
     * alongside it, although both use the same EndpointResolver.
     */
    private FirmwareDownloadController firmwareDownloadController() {
      return new FirmwareDownloadController(networkUtils());
    }

    /**
     * A new tracking object per call. Each CardReaderFirmwareUpdateController gets its own.
     */
    private ReaderFirmwareUpdateTracking readerFirmwareUpdateTracking() {
      return new ReaderFirmwareUpdateTracking(Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()), Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderHelper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * A new tracking object per call. cardReaderPresenter() builds one for the constructor and
     * injectCardReaderPresenter builds another for the field.
     */
    private ReaderCheckoutTracking readerCheckoutTracking() {
      return new ReaderCheckoutTracking(Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()), Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderHelper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * A new BluetoothHelper on each call, built from the entry-point context and config. Many
     * builders and injectors call this, so objects that look alike hold distinct helpers.
     */
    private BluetoothHelper bluetoothHelper() {
      return new BluetoothHelper(Preconditions.checkNotNullFromComponent(readerEntryPoint.context()), Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
    }

    /**
     * Wraps a freshly built BluetoothHelper. It is a different helper from the one injected
     * separately into BtResetOptionFragment.
     */
    private ToggleBluetoothUseCase toggleBluetoothUseCase() {
      return new ToggleBluetoothUseCase(bluetoothHelper());
    }

    /**
     * Ten arguments, eight of them read from the entry point. networkUtils() is passed directly,
     * and firmwareDownloadController() builds a second NetworkUtils inside it. Example: one call
     * yields two NetworkUtils, one ReaderFirmwareUpdateTracking and one
     * FirmwareDownloadController, with both NetworkUtils sharing the cached EndpointResolver.
     */
    private CardReaderFirmwareUpdateController cardReaderFirmwareUpdateController(
        ) {
      return new CardReaderFirmwareUpdateController(Preconditions.checkNotNullFromComponent(readerEntryPoint.readerQualityIndicatorEventHandler()), Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderHelper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.rpcReaderManager()), networkUtils(), firmwareDownloadController(), Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()), readerFirmwareUpdateTracking(), Preconditions.checkNotNullFromComponent(readerEntryPoint.remoteConfig()));
    }

    /**
     * featureFlagPreferenceManager() builds its own FeatureFlagProvider, and featureFlagProvider()
     * builds another. One FeatureUtils therefore sits on two providers made from the same
     * ConfigProvider.
     */
    private FeatureUtils featureUtils() {
      return new FeatureUtils(featureFlagPreferenceManager(), featureFlagProvider());
    }

    /**
     * Each call builds a new FeatureUtils, so identifiers from separate calls do not share
     * feature-flag objects.
     */
    private SoloUsbIdentifier soloUsbIdentifier() {
      return new SoloUsbIdentifier(Preconditions.checkNotNullFromComponent(readerEntryPoint.context()), Preconditions.checkNotNullFromComponent(readerEntryPoint.usbManager()), featureUtils());
    }

    /**
     * Base of the chain OSUtils, then UrlUtils, then WebUtil. Each link is rebuilt on every call.
     */
    private OSUtils oSUtils() {
      return new OSUtils(Preconditions.checkNotNullFromComponent(readerEntryPoint.context()), Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
    }

    /**
     * A new OSUtils under each UrlUtils. LoginActivity receives one of these directly.
     */
    private UrlUtils urlUtils() {
      return new UrlUtils(oSUtils());
    }

    /**
     * Three objects are built per call, WebUtil over UrlUtils over OSUtils. Each of the three
     * instruction and failure fragments gets its own chain.
     */
    private WebUtil webUtil() {
      return new WebUtil(urlUtils());
    }

    /**
     * Reads only the config provider. It is injected into BtConnectionFailureFragment alone.
     */
    private GetMobileDeviceTypeUseCase getMobileDeviceTypeUseCase() {
      return new GetMobileDeviceTypeUseCase(Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
    }

    /**
     * Built per call from context and reader preferences. Its only consumer is the card reader
     * page view-model factory.
     */
    private MerchantActivationCodeMapper merchantActivationCodeMapper() {
      return new MerchantActivationCodeMapper(Preconditions.checkNotNullFromComponent(readerEntryPoint.context()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * Combines the card reader helper with remote config. A new one is built for each
     * CardReaderSetupActivity injection.
     */
    private FirmwareUpdateUtil firmwareUpdateUtil() {
      return new FirmwareUpdateUtil(Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderHelper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.remoteConfig()));
    }

    /**
     * Seven arguments, including a new ReaderOSUtils, a new SoloUsbIdentifier and a new
     * CoroutinesDispatcherProvider. The USB permission check is taken from the entry point.
     */
    private UsbDiscoveryController usbDiscoveryController() {
      return new UsbDiscoveryController(Preconditions.checkNotNullFromComponent(readerEntryPoint.context()), Preconditions.checkNotNullFromComponent(readerEntryPoint.usbManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()), readerOSUtils(), soloUsbIdentifier(), Preconditions.checkNotNullFromComponent(readerEntryPoint.checkUsbPermissions()), new CoroutinesDispatcherProvider());
    }

    /**
     * Two stages: the constructor receives one set of arguments, then injectCardReaderPresenter
     * sets members again from fresh builder calls. Example: one call builds two BluetoothHelpers,
     * two CardReaderFirmwareUpdateControllers, two ReaderCheckoutTrackings and two
     * UsbDiscoveryControllers, with one of each going to the constructor and one to a field.
     */
    private CardReaderPresenter cardReaderPresenter() {
      return injectCardReaderPresenter(CardReaderPresenter_Factory.newInstance(bluetoothHelper(), Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderBtSmartDiscoveryController()), Preconditions.checkNotNullFromComponent(readerEntryPoint.emvCardReaderController()), Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderPaymentFlowController()), Preconditions.checkNotNullFromComponent(readerEntryPoint.paymentController()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()), cardReaderFirmwareUpdateController(), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()), Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()), Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderMetricsHelper()), readerCheckoutTracking(), Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderHelper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.locationManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.tipOnCardReaderHelper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerQualityIndicatorEventHandler()), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()), usbDiscoveryController(), Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()), new GetNextTroubleshootingStepUseCase(), soloUsbIdentifier()));
    }

    /**
     * Builds a new factory per CardReaderPageActivity injection. cardReaderTileMapper(),
     * toggleHeaderMapper() and the direct cardReaderTileHelper() call each make their own tile
     * helper. That is three tile helpers, three firmware update controllers and six NetworkUtils,
     * all sharing one EndpointResolver.
     */
    private CardReaderPageViewModel.CardReaderPageViewModelFactory cardReaderPageViewModelFactory(
        ) {
      return new CardReaderPageViewModel.CardReaderPageViewModelFactory(Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()), cardReaderTileMapper(), merchantActivationCodeMapper(), toggleHeaderMapper(), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()), cardReaderTileHelper(), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()), new GetNextTroubleshootingStepUseCase());
    }

    /**
     * Nine arguments, all from the entry point. TxFailedFragment and TxSuccessFragment each get a
     * separately built presenter.
     */
    private ReceiptPresenter receiptPresenter() {
      return new ReceiptPresenter(Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()), Preconditions.checkNotNullFromComponent(readerEntryPoint.autoReceiptFeatureFlag()), Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()), Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.receiptPrinterInterface()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * Builds its own CardReaderTileHelper instead of reusing the one passed next to it in the
     * view-model factory.
     */
    private ToggleHeaderMapper toggleHeaderMapper() {
      return new ToggleHeaderMapper(Preconditions.checkNotNullFromComponent(readerEntryPoint.context()), cardReaderTileHelper(), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
    }

    /**
     * Depends only on the identity model. It is rebuilt for every troubleshooting fragment that
     * asks for it.
     */
    private GetReaderMarketingNameUseCase getReaderMarketingNameUseCase() {
      return new GetReaderMarketingNameUseCase(Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()));
    }

    /**
     * Mixes entry-point objects with a new BluetoothHelper, a new firmware update controller, a
     * new GetCardReaderPageIconUseCase and a new marketing-name use case.
     */
    private CardReaderTileHelper cardReaderTileHelper() {
      return new CardReaderTileHelper(Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()), bluetoothHelper(), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()), Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderHelper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()), cardReaderFirmwareUpdateController(), new GetCardReaderPageIconUseCase(), getReaderMarketingNameUseCase());
    }

    /**
     * Wraps a new CardReaderTileHelper, separate from the helper inside the toggle header mapper.
     */
    private CardReaderTileMapper cardReaderTileMapper() {
      return new CardReaderTileMapper(Preconditions.checkNotNullFromComponent(readerEntryPoint.context()), cardReaderTileHelper(), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * Pairs a new SoloUsbIdentifier with reader preferences. ReadCardFragment,
     * CardReaderPageActivity and PaymentSettingsFragment each get their own instance.
     */
    private GetCardReaderSetupActivityIntentUseCase getCardReaderSetupActivityIntentUseCase(
        ) {
      return new GetCardReaderSetupActivityIntentUseCase(soloUsbIdentifier(), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * Builds its own FeatureFlagProvider rather than accepting one, so it never shares a provider
     * with the FeatureUtils that holds it.
     */
    private FeatureFlagPreferenceManager featureFlagPreferenceManager() {
      return new FeatureFlagPreferenceManager(Preconditions.checkNotNullFromComponent(readerEntryPoint.sharedPreferences()), featureFlagProvider());
    }

    /**
     * A stateless-looking wrapper over the config provider, rebuilt on every call. It is called
     * twice per featureUtils().
     */
    private FeatureFlagProvider featureFlagProvider() {
      return new FeatureFlagProvider(Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
    }

    /**
     * Built per CardReaderPageActivity injection from reader configuration and the RPC reader
     * manager.
     */
    private FeatureSettingsUpdateHandler featureSettingsUpdateHandler() {
      return new FeatureSettingsUpdateHandler(Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()), Preconditions.checkNotNullFromComponent(readerEntryPoint.rpcReaderManager()));
    }

    /**
     * Depends only on the identity model, and is used only by ReaderSelectionFragment.
     */
    private GetTroubleshootedReaderArrayByCountryUseCase getTroubleshootedReaderArrayByCountryUseCase(
        ) {
      return new GetTroubleshootedReaderArrayByCountryUseCase(Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()));
    }

    /**
     * Wraps the entry point's TxResultApi. Its only use is inside the migration helper.
     */
    private TransactionSuccessScreenFactory transactionSuccessScreenFactory() {
      return new TransactionSuccessScreenFactory(Preconditions.checkNotNullFromComponent(readerEntryPoint.txResultApi()));
    }

    /**
     * Five inputs. featureUtils() adds two FeatureFlagProviders and a FeatureFlagPreferenceManager
     * under it.
     */
    private TransactionStatusScreenFeatureFlag transactionStatusScreenFeatureFlag() {
      return new TransactionStatusScreenFeatureFlag(Preconditions.checkNotNullFromComponent(readerEntryPoint.remoteConfig()), featureUtils(), Preconditions.checkNotNullFromComponent(readerEntryPoint.gson()), Preconditions.checkNotNullFromComponent(readerEntryPoint.userDetailProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
    }

    /**
     * Receives txResultApi both directly and through the success screen factory, and both values
     * come from the same entry-point method.
     */
    private TransactionStatusScreenMigrationHelper transactionStatusScreenMigrationHelper() {
      return new TransactionStatusScreenMigrationHelper(Preconditions.checkNotNullFromComponent(readerEntryPoint.txResultApi()), transactionStatusScreenFeatureFlag(), transactionSuccessScreenFactory());
    }

    /**
     * Wraps the reader configuration model. Fragments, the setup activity and each
     * UsbDiscoveryController get separate instances.
     */
    private ReaderOSUtils readerOSUtils() {
      return new ReaderOSUtils(Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
    }

    /**
     * Depends only on the identity model, and is rebuilt for each fragment that shows support
     * links.
     */
    private GetBaseSupportUrlByCountryUseCase getBaseSupportUrlByCountryUseCase() {
      return new GetBaseSupportUrlByCountryUseCase(Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()));
    }

    /**
     * Built from context, config, remote config and Gson. Its only caller is
     * registerSsoFeatureFlag().
     */
    private RegisterRemoteConfig registerRemoteConfig() {
      return new RegisterRemoteConfig(Preconditions.checkNotNullFromComponent(readerEntryPoint.context()), Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.remoteConfig()), Preconditions.checkNotNullFromComponent(readerEntryPoint.gson()));
    }

    /**
     * A new RegisterRemoteConfig under each flag. identityAuthLoginToggle() is its only caller.
     */
    private RegisterSsoFeatureFlag registerSsoFeatureFlag() {
      return new RegisterSsoFeatureFlag(registerRemoteConfig());
    }

    /**
     * Nineteen arguments. The last is appAuthRequestConfigProvider(), which brings in the cached
     * ReaderMfaPreferenceStorage. The other eighteen are read from the entry point at injection
     * time.
     */
    private SSOLoginViewModel.Factory sSOLoginViewModelFactory() {
      return new SSOLoginViewModel.Factory(Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()), Preconditions.checkNotNullFromComponent(readerEntryPoint.optimizelyAnalytics()), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityObservabilityLogger()), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityPreferencesManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()), Preconditions.checkNotNullFromComponent(readerEntryPoint.remoteConfig()), Preconditions.checkNotNullFromComponent(readerEntryPoint.loginFlowTracker()), Preconditions.checkNotNullFromComponent(readerEntryPoint.authRequestProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.cancelConsentUnauthenticatedUseCase()), Preconditions.checkNotNullFromComponent(readerEntryPoint.loginMigrationTrialHelper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.rpcReaderManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.firebaseWrapper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()), Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.deviceInformation()), appAuthRequestConfigProvider());
    }

    /**
     * Runs once, from the constructor. Provider id 0 must match SwitchingProvider case 0 (MFA
     * storage) and id 1 must match case 1 (EndpointResolver); a mismatch would hand back an object
     * of the wrong type.
     */
    private void initialize(final ReaderEntryPoint readerEntryPointParam,
        final Context applicationContextParam) {
      // SingleCheck is enough here: the first storage built is kept, and a rare extra build during
      // a concurrent first call is discarded.
      this.readerMfaPreferenceStorageProvider = SingleCheck.provider(new SwitchingProvider<ReaderMfaPreferenceStorage>(readerAppSingletonComponentImpl, 0));
      // DoubleCheck guarantees a single EndpointResolver even when networkUtils() is first called
      // from several threads.
      this.endpointResolverProvider = DoubleCheck.provider(new SwitchingProvider<EndpointResolver>(readerAppSingletonComponentImpl, 1));
    }

    /**
     * Sets the scanner's three members from the entry point. The returned instance is ignored by
     * inject(SumUpBtSmartScanner).
     */
    @CanIgnoreReturnValue
    private SumUpBtSmartScanner injectSumUpBtSmartScanner(SumUpBtSmartScanner instance) {
      SumUpBtSmartScanner_MembersInjector.injectMBluetoothStateChangeHelper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.bluetoothStateChangeHelper()));
      SumUpBtSmartScanner_MembersInjector.injectMObservabilityAdapter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()));
      SumUpBtSmartScanner_MembersInjector.injectMAnalyticsTracker(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()));
      return instance;
    }

    /**
     * Sets twenty-two members. Several of them also went to the constructor in
     * cardReaderPresenter(), so fields end up holding the objects set here. For builder-made
     * values such as BluetoothHelper and UsbDiscoveryController, these are new instances rather
     * than the constructor's.
     */
    @CanIgnoreReturnValue
    private CardReaderPresenter injectCardReaderPresenter(CardReaderPresenter instance) {
      // A second BluetoothHelper, distinct from the one passed to
      // CardReaderPresenter_Factory.newInstance.
      CardReaderPresenter_MembersInjector.injectMBluetoothHelper(instance, bluetoothHelper());
      CardReaderPresenter_MembersInjector.injectMCardReaderBTSmartDiscoveryController(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderBtSmartDiscoveryController()));
      CardReaderPresenter_MembersInjector.injectMEmvCardReaderController(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.emvCardReaderController()));
      CardReaderPresenter_MembersInjector.injectMCardReaderPaymentFlowController(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderPaymentFlowController()));
      CardReaderPresenter_MembersInjector.injectMPaymentController(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.paymentController()));
      CardReaderPresenter_MembersInjector.injectMReaderCoreManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()));
      // A second firmware update controller with its own pair of NetworkUtils, different from the
      // constructor's controller.
      CardReaderPresenter_MembersInjector.injectMCardReaderFirmwareUpdateController(instance, cardReaderFirmwareUpdateController());
      CardReaderPresenter_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      CardReaderPresenter_MembersInjector.injectMObservabilityAdapter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()));
      // Remote config is set only as a member; cardReaderPresenter() does not pass it to the
      // constructor.
      CardReaderPresenter_MembersInjector.injectMRemoteConfig(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.remoteConfig()));
      CardReaderPresenter_MembersInjector.injectMAnalyticsTracker(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()));
      CardReaderPresenter_MembersInjector.injectMCardReaderMetricsHelper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderMetricsHelper()));
      CardReaderPresenter_MembersInjector.injectMReaderCheckoutTracking(instance, readerCheckoutTracking());
      CardReaderPresenter_MembersInjector.injectMCardReaderHelper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderHelper()));
      CardReaderPresenter_MembersInjector.injectMLocationManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.locationManager()));
      CardReaderPresenter_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      CardReaderPresenter_MembersInjector.injectMTipOnCardReaderHelper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.tipOnCardReaderHelper()));
      CardReaderPresenter_MembersInjector.injectMReaderQualityIndicatorEventHandler(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerQualityIndicatorEventHandler()));
      CardReaderPresenter_MembersInjector.injectMIdentityModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()));
      // A second UsbDiscoveryController, carrying its own SoloUsbIdentifier and ReaderOSUtils.
      CardReaderPresenter_MembersInjector.injectMUsbDiscoveryController(instance, usbDiscoveryController());
      // Yet another SoloUsbIdentifier, apart from the one in the constructor and the ones inside
      // both USB discovery controllers.
      CardReaderPresenter_MembersInjector.injectMSoloUsbIdentifier(instance, soloUsbIdentifier());
      CardReaderPresenter_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Nineteen members. Seven are built here (Bluetooth helper, firmware update controller, USB
     * identifier, OS utils, firmware util); the rest are read from the entry point.
     */
    @CanIgnoreReturnValue
    private CardReaderSetupActivity injectCardReaderSetupActivity(CardReaderSetupActivity instance) {
      CardReaderSetupActivity_MembersInjector.injectMBluetoothHelper(instance, bluetoothHelper());
      CardReaderSetupActivity_MembersInjector.injectMBluetoothStateChangeHelper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.bluetoothStateChangeHelper()));
      CardReaderSetupActivity_MembersInjector.injectMSetupController(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderSetupController()));
      CardReaderSetupActivity_MembersInjector.injectMPinPlusFirmwareUpdateController(instance, cardReaderFirmwareUpdateController());
      CardReaderSetupActivity_MembersInjector.injectMAnalyticsTracker(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()));
      CardReaderSetupActivity_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      CardReaderSetupActivity_MembersInjector.injectMCardReaderMetricsHelper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderMetricsHelper()));
      CardReaderSetupActivity_MembersInjector.injectMCardReaderHelper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderHelper()));
      CardReaderSetupActivity_MembersInjector.injectMBtTroubleshootingPresenter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.btTroubleshootingPresenter()));
      CardReaderSetupActivity_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      CardReaderSetupActivity_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      CardReaderSetupActivity_MembersInjector.injectMPermissionUtils(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.permissionUtils()));
      CardReaderSetupActivity_MembersInjector.injectMSoloUsbIdentifier(instance, soloUsbIdentifier());
      CardReaderSetupActivity_MembersInjector.injectMReaderOSUtils(instance, readerOSUtils());
      CardReaderSetupActivity_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      CardReaderSetupActivity_MembersInjector.injectMObservabilityAdapter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()));
      CardReaderSetupActivity_MembersInjector.injectMReaderCoreManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()));
      CardReaderSetupActivity_MembersInjector.injectMFirmwareUpdateUtil(instance, firmwareUpdateUtil());
      return instance;
    }

    /**
     * Sets the three members that PinPlusBtToggleFragment and BtResetHomeFragment also receive
     * first through the same BtTroubleshootingFragment_MembersInjector calls.
     */
    @CanIgnoreReturnValue
    private BtTroubleshootingFragment injectBtTroubleshootingFragment(
        BtTroubleshootingFragment instance) {
      BtTroubleshootingFragment_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      BtTroubleshootingFragment_MembersInjector.injectMBtTroubleshootingPresenter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.btTroubleshootingPresenter()));
      BtTroubleshootingFragment_MembersInjector.injectMObservabilityAdapter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()));
      return instance;
    }

    /**
     * Only two entry-point members, observability and the event bus.
     */
    @CanIgnoreReturnValue
    private PinPlusOverlayPageFragment injectPinPlusOverlayPageFragment(
        PinPlusOverlayPageFragment instance) {
      PinPlusOverlayPageFragment_MembersInjector.injectMObservabilityAdapter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()));
      PinPlusOverlayPageFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Supplies a freshly built view-model factory for each activity injection.
     */
    @CanIgnoreReturnValue
    private AutoReceiptSettingsActivity injectAutoReceiptSettingsActivity(
        AutoReceiptSettingsActivity instance) {
      AutoReceiptSettingsActivity_MembersInjector.injectViewModelFactory(instance, autoReceiptsViewModelFactory());
      return instance;
    }

    /**
     * The view-model factory and the ReaderAffiliateHelper are built per injection; the other five
     * members come from the entry point.
     */
    @CanIgnoreReturnValue
    private SSOLoginActivity injectSSOLoginActivity(SSOLoginActivity instance) {
      SSOLoginActivity_MembersInjector.injectLocationManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.locationManager()));
      SSOLoginActivity_MembersInjector.injectPermissionUtils(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.permissionUtils()));
      SSOLoginActivity_MembersInjector.injectViewModelFactory(instance, sSOLoginViewModelFactory());
      SSOLoginActivity_MembersInjector.injectLoginIntentProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.loginIntentProvider()));
      SSOLoginActivity_MembersInjector.injectReaderAffiliateHelper(instance, readerAffiliateHelper());
      SSOLoginActivity_MembersInjector.injectEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      SSOLoginActivity_MembersInjector.injectAuthRequestProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.authRequestProvider()));
      return instance;
    }

    /**
     * The first three lines repeat injectCardReaderPaymentFragment, and ReadCardFragment's own
     * members follow.
     */
    @CanIgnoreReturnValue
    private ReadCardFragment injectReadCardFragment(ReadCardFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      ReadCardFragment_MembersInjector.injectMImageLoader(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.imageLoader()));
      // Affiliate model and event bus are each set twice, once through
      // CardReaderPaymentFragment_MembersInjector and once through
      // ReadCardFragment_MembersInjector, both from the same entry-point methods.
      ReadCardFragment_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      ReadCardFragment_MembersInjector.injectMReaderAffiliateHelper(instance, readerAffiliateHelper());
      ReadCardFragment_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      ReadCardFragment_MembersInjector.injectMCardReaderHelper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderHelper()));
      ReadCardFragment_MembersInjector.injectMGetCardReaderSetupActivityIntentUseCase(instance, getCardReaderSetupActivityIntentUseCase());
      ReadCardFragment_MembersInjector.injectMBtTroubleshootingPresenter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.btTroubleshootingPresenter()));
      ReadCardFragment_MembersInjector.injectMPermissionUtils(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.permissionUtils()));
      // Each ReadCardFragment injection builds a whole new CardReaderPresenter, so fragments never
      // share one.
      ReadCardFragment_MembersInjector.injectMCardReaderPresenter(instance, cardReaderPresenter());
      ReadCardFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Starts with the three BtTroubleshootingFragment_MembersInjector calls that
     * injectBtTroubleshootingFragment makes, then adds its own Bluetooth members.
     */
    @CanIgnoreReturnValue
    private PinPlusBtToggleFragment injectPinPlusBtToggleFragment(PinPlusBtToggleFragment instance) {
      BtTroubleshootingFragment_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      BtTroubleshootingFragment_MembersInjector.injectMBtTroubleshootingPresenter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.btTroubleshootingPresenter()));
      BtTroubleshootingFragment_MembersInjector.injectMObservabilityAdapter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()));
      // A fresh BluetoothHelper per fragment injection.
      PinPlusBtToggleFragment_MembersInjector.injectMBluetoothHelper(instance, bluetoothHelper());
      PinPlusBtToggleFragment_MembersInjector.injectMBluetoothStateChangeHelper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.bluetoothStateChangeHelper()));
      PinPlusBtToggleFragment_MembersInjector.injectMReaderConfigurationModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
      return instance;
    }

    /**
     * Three members. readerOSUtils() is rebuilt per injection.
     */
    @CanIgnoreReturnValue
    private PinPlusBtMoreHelpFragment injectPinPlusBtMoreHelpFragment(
        PinPlusBtMoreHelpFragment instance) {
      PinPlusBtMoreHelpFragment_MembersInjector.injectMReaderConfigurationModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
      PinPlusBtMoreHelpFragment_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      PinPlusBtMoreHelpFragment_MembersInjector.injectMOSUtilsReader(instance, readerOSUtils());
      return instance;
    }

    /**
     * Sets a single member, reader preferences.
     */
    @CanIgnoreReturnValue
    private PinPlusFirmwareUploadFailedFragment injectPinPlusFirmwareUploadFailedFragment(
        PinPlusFirmwareUploadFailedFragment instance) {
      PinPlusFirmwareUploadFailedFragment_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      return instance;
    }

    /**
     * Four members. webUtil() builds a new three-object utility chain, and the UI model use case
     * is created with no arguments.
     */
    @CanIgnoreReturnValue
    private BluetoothSetupInstructionsFragment injectBluetoothSetupInstructionsFragment(
        BluetoothSetupInstructionsFragment instance) {
      BluetoothSetupInstructionsFragment_MembersInjector.injectWebUtil(instance, webUtil());
      BluetoothSetupInstructionsFragment_MembersInjector.injectAppConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      BluetoothSetupInstructionsFragment_MembersInjector.injectGetBluetoothSetupInstructionsUiModelUseCase(instance, new GetBluetoothSetupInstructionsUiModelUseCase());
      BluetoothSetupInstructionsFragment_MembersInjector.injectGetBaseSupportUrlByCountryUseCase(instance, getBaseSupportUrlByCountryUseCase());
      return instance;
    }

    /**
     * Six members, five of them built here: web utility chain, two use cases, marketing name and
     * device type.
     */
    @CanIgnoreReturnValue
    private BtConnectionFailureFragment injectBtConnectionFailureFragment(
        BtConnectionFailureFragment instance) {
      BtConnectionFailureFragment_MembersInjector.injectWebUtil(instance, webUtil());
      BtConnectionFailureFragment_MembersInjector.injectConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      BtConnectionFailureFragment_MembersInjector.injectGetBtConnectionFailureUiModelUseCase(instance, new GetBtConnectionFailureUiModelUseCase());
      BtConnectionFailureFragment_MembersInjector.injectGetBaseSupportUrlByCountryUseCase(instance, getBaseSupportUrlByCountryUseCase());
      BtConnectionFailureFragment_MembersInjector.injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCase());
      BtConnectionFailureFragment_MembersInjector.injectGetMobileDeviceTypeUseCase(instance, getMobileDeviceTypeUseCase());
      return instance;
    }

    /**
     * Same three leading calls as injectBtTroubleshootingFragment, followed by configuration and
     * OS utils.
     */
    @CanIgnoreReturnValue
    private BtResetHomeFragment injectBtResetHomeFragment(BtResetHomeFragment instance) {
      BtTroubleshootingFragment_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      BtTroubleshootingFragment_MembersInjector.injectMBtTroubleshootingPresenter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.btTroubleshootingPresenter()));
      BtTroubleshootingFragment_MembersInjector.injectMObservabilityAdapter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()));
      BtResetHomeFragment_MembersInjector.injectMReaderConfigurationModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
      BtResetHomeFragment_MembersInjector.injectMOSUtilsReader(instance, readerOSUtils());
      return instance;
    }

    /**
     * Presenter and event bus come straight from the entry point.
     */
    @CanIgnoreReturnValue
    private BtTroubleshootingActivity injectBtTroubleshootingActivity(
        BtTroubleshootingActivity instance) {
      BtTroubleshootingActivity_MembersInjector.injectMBtTroubleshootingPresenter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.btTroubleshootingPresenter()));
      BtTroubleshootingActivity_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Starts with the three CardReaderPaymentFragment_MembersInjector calls. Affiliate model,
     * config provider and event bus are then set again through TxFailedFragment_MembersInjector.
     * The toggle and receipt presenter are new per injection.
     */
    @CanIgnoreReturnValue
    private TxFailedFragment injectTxFailedFragment(TxFailedFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      TxFailedFragment_MembersInjector.injectMImageLoader(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.imageLoader()));
      TxFailedFragment_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      TxFailedFragment_MembersInjector.injectMIdentityAuthLoginToggle(instance, identityAuthLoginToggle());
      TxFailedFragment_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      TxFailedFragment_MembersInjector.injectMLoginIntentProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.loginIntentProvider()));
      TxFailedFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      TxFailedFragment_MembersInjector.injectMReceiptPresenter(instance, receiptPresenter());
      TxFailedFragment_MembersInjector.injectMPermissionUtils(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.permissionUtils()));
      return instance;
    }

    /**
     * The jsonEnvelope_MembersInjector calls come before the rpcAction_MembersInjector calls.
     * Identity, affiliate and reader core come through the first; location and environment through
     * the second.
     */
    @CanIgnoreReturnValue
    private rpcAction injectrpcAction(rpcAction instance) {
      jsonEnvelope_MembersInjector.injectMIdentityModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()));
      jsonEnvelope_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      jsonEnvelope_MembersInjector.injectMReaderCoreManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()));
      rpcAction_MembersInjector.injectMLocationManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.locationManager()));
      rpcAction_MembersInjector.injectMEnvironmentHandler(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.environmentHandler()));
      return instance;
    }

    /**
     * Sets only the event bus. injectPinPlusSelectBtSmartDiscoveryFragment repeats this call
     * before its own.
     */
    @CanIgnoreReturnValue
    private PinPlusBluetoothDiscoveryFragment injectPinPlusBluetoothDiscoveryFragment(
        PinPlusBluetoothDiscoveryFragment instance) {
      PinPlusBluetoothDiscoveryFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * After the three CardReaderPaymentFragment calls, the event bus is set once more through
     * SignatureFragment_MembersInjector.
     */
    @CanIgnoreReturnValue
    private SignatureFragment injectSignatureFragment(SignatureFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      SignatureFragment_MembersInjector.injectMReaderCoreManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()));
      SignatureFragment_MembersInjector.injectMImageLoader(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.imageLoader()));
      SignatureFragment_MembersInjector.injectMReaderConfigurationModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
      SignatureFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Configuration model plus a new ReaderOSUtils.
     */
    @CanIgnoreReturnValue
    private PinPlusErrorFragment injectPinPlusErrorFragment(PinPlusErrorFragment instance) {
      PinPlusErrorFragment_MembersInjector.injectMReaderConfigurationModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
      PinPlusErrorFragment_MembersInjector.injectMOSUtilsReader(instance, readerOSUtils());
      return instance;
    }

    /**
     * The icon use case is created with no arguments; the other two depend on the identity model.
     */
    @CanIgnoreReturnValue
    private ReaderSelectionFragment injectReaderSelectionFragment(ReaderSelectionFragment instance) {
      ReaderSelectionFragment_MembersInjector.injectGetReaderSelectionIconUseCase(instance, new GetReaderSelectionIconUseCase());
      ReaderSelectionFragment_MembersInjector.injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCase());
      ReaderSelectionFragment_MembersInjector.injectGetTroubleshootedReaderArrayByCountryUseCase(instance, getTroubleshootedReaderArrayByCountryUseCase());
      return instance;
    }

    /**
     * Five members: a new web utility chain, a no-argument UI model use case, and two
     * identity-based use cases.
     */
    @CanIgnoreReturnValue
    private BluetoothResetInstructionsFragment injectBluetoothResetInstructionsFragment(
        BluetoothResetInstructionsFragment instance) {
      BluetoothResetInstructionsFragment_MembersInjector.injectWebUtil(instance, webUtil());
      BluetoothResetInstructionsFragment_MembersInjector.injectAppConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      BluetoothResetInstructionsFragment_MembersInjector.injectGetBluetoothResetInstructionsUiModelUseCase(instance, new GetBluetoothResetInstructionsUiModelUseCase());
      BluetoothResetInstructionsFragment_MembersInjector.injectGetBaseSupportUrlByCountryUseCase(instance, getBaseSupportUrlByCountryUseCase());
      BluetoothResetInstructionsFragment_MembersInjector.injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCase());
      return instance;
    }

    /**
     * Reader preferences and event bus, both from the entry point.
     */
    @CanIgnoreReturnValue
    private PinPlusFirmwareUploadOngoingFragment injectPinPlusFirmwareUploadOngoingFragment(
        PinPlusFirmwareUploadOngoingFragment instance) {
      PinPlusFirmwareUploadOngoingFragment_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      PinPlusFirmwareUploadOngoingFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Sets the PinPlusBluetoothDiscoveryFragment event bus first, then the setup controller.
     */
    @CanIgnoreReturnValue
    private PinPlusSelectBtSmartDiscoveryFragment injectPinPlusSelectBtSmartDiscoveryFragment(
        PinPlusSelectBtSmartDiscoveryFragment instance) {
      PinPlusBluetoothDiscoveryFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      PinPlusSelectBtSmartDiscoveryFragment_MembersInjector.injectMSetupController(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderSetupController()));
      return instance;
    }

    /**
     * Sets only the image loader on each view holder. The adapter's own inject method sets
     * nothing.
     */
    @CanIgnoreReturnValue
    private ListSelectionAdapter.ViewHolder injectViewHolder(
        ListSelectionAdapter.ViewHolder instance) {
      ListSelectionAdapter_ViewHolder_MembersInjector.injectMImageLoader(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.imageLoader()));
      return instance;
    }

    /**
     * The view-model factory, the feature settings handler and the setup intent use case are all
     * built per injection. The factory alone accounts for three tile helpers, as traced above.
     */
    @CanIgnoreReturnValue
    private CardReaderPageActivity injectCardReaderPageActivity(CardReaderPageActivity instance) {
      CardReaderPageActivity_MembersInjector.injectReaderConfigurationModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
      CardReaderPageActivity_MembersInjector.injectViewModelFactory(instance, cardReaderPageViewModelFactory());
      CardReaderPageActivity_MembersInjector.injectFeatureSettingsHandler(instance, featureSettingsUpdateHandler());
      CardReaderPageActivity_MembersInjector.injectGetCardReaderSetupActivityIntentUseCase(instance, getCardReaderSetupActivityIntentUseCase());
      CardReaderPageActivity_MembersInjector.injectPermissionUtils(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.permissionUtils()));
      CardReaderPageActivity_MembersInjector.injectEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Fifteen members. Only the ReaderAffiliateHelper and the transaction status migration helper
     * are built here; the rest are read from the entry point.
     */
    @CanIgnoreReturnValue
    private CardReaderPaymentAPIDrivenPageActivity injectCardReaderPaymentAPIDrivenPageActivity(
        CardReaderPaymentAPIDrivenPageActivity instance) {
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMCardReaderPaymentFlowController(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cardReaderPaymentFlowController()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMLocationManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.locationManager()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMReaderAffiliateHelper(instance, readerAffiliateHelper());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMIdentityModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMObservabilityAdapter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMPermissionUtils(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.permissionUtils()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMRpcReaderManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.rpcReaderManager()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMTipOnCardReaderHelper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.tipOnCardReaderHelper()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMTransactionStatusScreenMigrationHelper(instance, transactionStatusScreenMigrationHelper());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMTxResultApi(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.txResultApi()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMReaderConfigurationModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
      return instance;
    }

    /**
     * Serves directly injected CardReaderPaymentFragment instances; the same three calls open
     * several subclass-specific injectors.
     */
    @CanIgnoreReturnValue
    private CardReaderPaymentFragment injectCardReaderPaymentFragment(
        CardReaderPaymentFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Twenty-five members. urlUtils(), identityAuthLoginToggle(), readerAffiliateHelper() and
     * loginViewModelFactory() are built here. The view-model factory shares the cached MFA storage
     * with SSO login.
     */
    @CanIgnoreReturnValue
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      LoginActivity_MembersInjector.injectMLocationManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.locationManager()));
      LoginActivity_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      LoginActivity_MembersInjector.injectMReaderAffiliateHelper(instance, readerAffiliateHelper());
      LoginActivity_MembersInjector.injectMAnalyticsTracker(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()));
      LoginActivity_MembersInjector.injectMOptimizelyAnalytics(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.optimizelyAnalytics()));
      LoginActivity_MembersInjector.injectMIdentityObservabilityLogger(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.identityObservabilityLogger()));
      LoginActivity_MembersInjector.injectMIdentityPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.identityPreferencesManager()));
      LoginActivity_MembersInjector.injectMReaderConfigurationModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
      LoginActivity_MembersInjector.injectMIdentityModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()));
      LoginActivity_MembersInjector.injectMRemoteConfiguration(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.remoteConfig()));
      LoginActivity_MembersInjector.injectMPermissionUtils(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.permissionUtils()));
      LoginActivity_MembersInjector.injectMUrlUtils(instance, urlUtils());
      LoginActivity_MembersInjector.injectMIdentityAuthLoginToggle(instance, identityAuthLoginToggle());
      LoginActivity_MembersInjector.injectMAuthRequestProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.authRequestProvider()));
      LoginActivity_MembersInjector.injectMLoginFlowTracker(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.loginFlowTracker()));
      LoginActivity_MembersInjector.injectMRegisterSerialNumberTracking(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.registerSerialNumberTracking()));
      LoginActivity_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      LoginActivity_MembersInjector.injectMCancelConsentUnauthenticatedUseCase(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.cancelConsentUnauthenticatedUseCase()));
      LoginActivity_MembersInjector.injectMRpcReaderManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.rpcReaderManager()));
      LoginActivity_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      LoginActivity_MembersInjector.injectMLoginIntentProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.loginIntentProvider()));
      LoginActivity_MembersInjector.injectMLoginViewModelFactory(instance, loginViewModelFactory());
      LoginActivity_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      LoginActivity_MembersInjector.injectMEnvironmentHandler(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.environmentHandler()));
      LoginActivity_MembersInjector.injectMDeviceInfo(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.deviceInformation()));
      return instance;
    }

    /**
     * After the three CardReaderPaymentFragment calls, the event bus is set again through
     * ApplicationSelectionFragment_MembersInjector.
     */
    @CanIgnoreReturnValue
    private ApplicationSelectionFragment injectApplicationSelectionFragment(
        ApplicationSelectionFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      ApplicationSelectionFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * The event bus is set twice, by the CardReaderPaymentFragment and the ListSelectionFragment
     * injectors.
     */
    @CanIgnoreReturnValue
    private ListSelectionFragment injectListSelectionFragment(ListSelectionFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      ListSelectionFragment_MembersInjector.injectMObservabilityAdapter(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerObservabilityAdapter()));
      ListSelectionFragment_MembersInjector.injectMLocationManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.locationManager()));
      ListSelectionFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Six members. Only the setup intent use case is built here.
     */
    @CanIgnoreReturnValue
    private PaymentSettingsFragment injectPaymentSettingsFragment(PaymentSettingsFragment instance) {
      PaymentSettingsFragment_MembersInjector.injectMReaderConfigurationModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerConfigurationModel()));
      PaymentSettingsFragment_MembersInjector.injectMReaderPreferencesManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()));
      PaymentSettingsFragment_MembersInjector.injectMGetCardReaderSetupActivityIntentUseCase(instance, getCardReaderSetupActivityIntentUseCase());
      PaymentSettingsFragment_MembersInjector.injectMReaderCoreManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()));
      PaymentSettingsFragment_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      PaymentSettingsFragment_MembersInjector.injectMRpcReaderManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.rpcReaderManager()));
      return instance;
    }

    /**
     * Sets analytics and the event bus.
     */
    @CanIgnoreReturnValue
    private StopAutoReceiptsNotificationModal injectStopAutoReceiptsNotificationModal(
        StopAutoReceiptsNotificationModal instance) {
      StopAutoReceiptsNotificationModal_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()));
      StopAutoReceiptsNotificationModal_MembersInjector.injectEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * After the three CardReaderPaymentFragment calls, affiliate model, config provider and event
     * bus are set again through TxSuccessFragment_MembersInjector. It also gets a new receipt
     * presenter and a new CoroutinesDispatcherProvider.
     */
    @CanIgnoreReturnValue
    private TxSuccessFragment injectTxSuccessFragment(TxSuccessFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      TxSuccessFragment_MembersInjector.injectImageLoader(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.imageLoader()));
      TxSuccessFragment_MembersInjector.injectAffiliateModel(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
      TxSuccessFragment_MembersInjector.injectPermissionUtils(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.permissionUtils()));
      TxSuccessFragment_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.analytics()));
      TxSuccessFragment_MembersInjector.injectConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      TxSuccessFragment_MembersInjector.injectEventBusWrapper(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider()));
      TxSuccessFragment_MembersInjector.injectReceiptPresenter(instance, receiptPresenter());
      TxSuccessFragment_MembersInjector.injectCoroutinesDispatcherProvider(instance, new CoroutinesDispatcherProvider());
      return instance;
    }

    /**
     * Sets only the image loader.
     */
    @CanIgnoreReturnValue
    private PaymentSettingAdapter injectPaymentSettingAdapter(PaymentSettingAdapter instance) {
      PaymentSettingAdapter_MembersInjector.injectMImageLoader(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.imageLoader()));
      return instance;
    }

    /**
     * Receives a freshly built LogoutReaderUtils instance (not a provider object), plus config,
     * reader core and environment from the entry point.
     */
    @CanIgnoreReturnValue
    private ReaderModuleCoreState injectReaderModuleCoreState(ReaderModuleCoreState instance) {
      ReaderModuleCoreState_MembersInjector.injectMConfigProvider(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()));
      ReaderModuleCoreState_MembersInjector.injectMReaderCoreManager(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()));
      ReaderModuleCoreState_MembersInjector.injectMLogoutReaderUtilsProvider(instance, logoutReaderUtils());
      ReaderModuleCoreState_MembersInjector.injectMEnvironmentHandler(instance, Preconditions.checkNotNullFromComponent(readerEntryPoint.environmentHandler()));
      return instance;
    }

    /**
     * A no-argument UI model use case plus the identity-based marketing name use case.
     */
    @CanIgnoreReturnValue
    private ReaderNotFoundFragment injectReaderNotFoundFragment(ReaderNotFoundFragment instance) {
      ReaderNotFoundFragment_MembersInjector.injectGetReaderNotFoundUiModelUseCase(instance, new GetReaderNotFoundUiModelUseCase());
      ReaderNotFoundFragment_MembersInjector.injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCase());
      return instance;
    }

    /**
     * Built from config provider and affiliate model. The SSO, login, read card and API-driven
     * payment screens each get their own.
     */
    private ReaderAffiliateHelper readerAffiliateHelper() {
      return new ReaderAffiliateHelper(Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()));
    }

    /**
     * Each call builds a new AppAuthRequestConfigProvider, but its MFA storage is the shared
     * cached one.
     */
    private LoginViewModel.Factory loginViewModelFactory() {
      return new LoginViewModel.Factory(Preconditions.checkNotNullFromComponent(readerEntryPoint.firebaseWrapper()), Preconditions.checkNotNullFromComponent(readerEntryPoint.optimizelyAnalytics()), appAuthRequestConfigProvider(), Preconditions.checkNotNullFromComponent(readerEntryPoint.authRequestProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityObservabilityLogger()));
    }

    /**
     * Eight inputs, including a new IdentityAuthLoginToggle with its whole SSO flag chain.
     */
    private LogoutReaderUtils logoutReaderUtils() {
      return new LogoutReaderUtils(Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel()), identityAuthLoginToggle(), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.identityPreferencesManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.authRequestProvider()), Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel()), Preconditions.checkNotNullFromComponent(readerEntryPoint.rpcReaderManager()), Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager()));
    }

    /**
     * Like most accessors below, forwards the entry-point value after the null check, so callers
     * get whatever instance the entry point returns, without extra caching. The method names
     * differ here: accessTokenChecker reads accessTokenCheck.
     */
    @Override
    public AccessTokenChecker accessTokenChecker() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.accessTokenCheck());
    }

    @Override
    public AffiliateHelper affiliateHelper() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateHelper());
    }

    @Override
    public ConfigProvider configProvider() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.configProvider());
    }

    @Override
    public CoroutinesDispatcherProvider coroutinesDispatcherProvider() {
      // The one accessor that builds a new object: every call returns a separate
      // CoroutinesDispatcherProvider.
      return new CoroutinesDispatcherProvider();
    }

    @Override
    public EventBusWrapper eventBusWrapper() {
      // Returns the same entry-point value as getEventBus(); both read eventBusWrapperProvider().
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider());
    }

    @Override
    public ExpiredTokenHandler expiredTokenHandler() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.expiredTokenHandler());
    }

    @Override
    public FailureReasonStringMapper failureReasonStringMapper() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.failureReasonStringMapper());
    }

    @Override
    public AffiliateModel getAffiliateModel() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.affiliateModel());
    }

    @Override
    public EnvironmentHandler getEnvironmentHandler() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.environmentHandler());
    }

    @Override
    public EventBusWrapper getEventBus() {
      // Same source as eventBusWrapper(); the two methods exist side by side on the component
      // interface.
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.eventBusWrapperProvider());
    }

    @Override
    public IdentityModel getIdentityModel() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.identityModel());
    }

    @Override
    public IdentityPreferencesManager getIdentityPreferencesManager() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.identityPreferencesManager());
    }

    @Override
    public LoginIntentProvider getLoginIntentProvider() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.loginIntentProvider());
    }

    @Override
    public ReaderCoreManager getReaderCoreManager() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.readerCoreManager());
    }

    @Override
    public ReaderPreferencesManager getReaderPreferencesManager() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.readerPreferencesManager());
    }

    @Override
    public LoginStateProvider loginStateProvider() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.loginStateProvider());
    }

    @Override
    public OkHttpClient okHttpClient() {
      // The same client that networkUtils() passes to every NetworkUtils it builds.
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.okHttpClient());
    }

    @Override
    public PermissionUtils permissionUtils() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.permissionUtils());
    }

    @Override
    public ReceiptPrintingHelperApi printerApi() {
      // Exposed as printerApi but read from receiptPrinterInterface(), the value ReceiptPresenter
      // also receives.
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.receiptPrinterInterface());
    }

    @Override
    public TxResultApi txResultApi() {
      return Preconditions.checkNotNullFromComponent(readerEntryPoint.txResultApi());
    }

    @Override
    public void inject(PinPlusBluetoothDiscoveryFragment fragment) {
      injectPinPlusBluetoothDiscoveryFragment(fragment);
    }

    @Override
    public void inject(SumUpBtSmartScanner scanner) {
      injectSumUpBtSmartScanner(scanner);
    }

    @Override
    public void inject(CardReaderSetupActivity activity) {
      injectCardReaderSetupActivity(activity);
    }

    @Override
    public void inject(BtTroubleshootingFragment fragment) {
      injectBtTroubleshootingFragment(fragment);
    }

    @Override
    public void inject(PinPlusOverlayPageFragment fragment) {
      injectPinPlusOverlayPageFragment(fragment);
    }

    @Override
    public void inject(AutoReceiptSettingsActivity activity) {
      injectAutoReceiptSettingsActivity(activity);
    }

    @Override
    public void inject(SSOLoginActivity activity) {
      injectSSOLoginActivity(activity);
    }

    @Override
    public void inject(ReadCardFragment fragment) {
      injectReadCardFragment(fragment);
    }

    @Override
    public void inject(PinPlusBtToggleFragment fragment) {
      injectPinPlusBtToggleFragment(fragment);
    }

    @Override
    public void inject(PinPlusFirmwareUploadFailedFragment fragment) {
      injectPinPlusFirmwareUploadFailedFragment(fragment);
    }

    @Override
    public void inject(BluetoothSetupInstructionsFragment fragment) {
      injectBluetoothSetupInstructionsFragment(fragment);
    }

    @Override
    public void inject(BtConnectionFailureFragment fragment) {
      injectBtConnectionFailureFragment(fragment);
    }

    @Override
    public void inject(BtResetHomeFragment fragment) {
      injectBtResetHomeFragment(fragment);
    }

    @Override
    public void inject(BtTroubleshootingActivity activity) {
      injectBtTroubleshootingActivity(activity);
    }

    @Override
    public void inject(TxFailedFragment fragment) {
      injectTxFailedFragment(fragment);
    }

    @Override
    public void inject(rpcAction action) {
      injectrpcAction(action);
    }

    @Override
    public void inject(PinPlusBtMoreHelpFragment fragment) {
      injectPinPlusBtMoreHelpFragment(fragment);
    }

    @Override
    public void inject(SignatureFragment fragment) {
      injectSignatureFragment(fragment);
    }

    @Override
    public void inject(PinPlusErrorFragment fragment) {
      injectPinPlusErrorFragment(fragment);
    }

    @Override
    public void inject(ReaderSelectionFragment fragment) {
      injectReaderSelectionFragment(fragment);
    }

    @Override
    public void inject(BluetoothResetInstructionsFragment fragment) {
      injectBluetoothResetInstructionsFragment(fragment);
    }

    @Override
    public void inject(PinPlusFirmwareUploadOngoingFragment fragment) {
      injectPinPlusFirmwareUploadOngoingFragment(fragment);
    }

    @Override
    public void inject(PinPlusSelectBtSmartDiscoveryFragment fragment) {
      injectPinPlusSelectBtSmartDiscoveryFragment(fragment);
    }

    /**
     * Sets no members; the passed object is left as it was.
     */
    @Override
    public void inject(UserDetailsProvider userDetailsProvider) {
    }

    @Override
    public void inject(ListSelectionAdapter.ViewHolder holder) {
      injectViewHolder(holder);
    }

    /**
     * Sets nothing on the adapter itself; only its view holders are injected, through the
     * ViewHolder overload.
     */
    @Override
    public void inject(ListSelectionAdapter adapter) {
    }

    @Override
    public void inject(CardReaderPageActivity activity) {
      injectCardReaderPageActivity(activity);
    }

    @Override
    public void inject(CardReaderPaymentAPIDrivenPageActivity activity) {
      injectCardReaderPaymentAPIDrivenPageActivity(activity);
    }

    @Override
    public void inject(CardReaderPaymentFragment fragment) {
      injectCardReaderPaymentFragment(fragment);
    }

    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    @Override
    public void inject(ApplicationSelectionFragment fragment) {
      injectApplicationSelectionFragment(fragment);
    }

    @Override
    public void inject(ListSelectionFragment fragment) {
      injectListSelectionFragment(fragment);
    }

    @Override
    public void inject(PaymentSettingsFragment fragment) {
      injectPaymentSettingsFragment(fragment);
    }

    /**
     * Sets no members. ReceiptPresenter instances built by receiptPresenter() get all their
     * dependencies through the constructor instead.
     */
    @Override
    public void inject(ReceiptPresenter presenter) {
    }

    /**
     * Sets no members on the view.
     */
    @Override
    public void inject(ClearableAutoCompleteTextView view) {
    }

    @Override
    public void inject(StopAutoReceiptsNotificationModal modal) {
      injectStopAutoReceiptsNotificationModal(modal);
    }

    /**
     * Sets no members. Instances built by soloUsbIdentifier() receive context, USB manager and
     * FeatureUtils through the constructor.
     */
    @Override
    public void inject(SoloUsbIdentifier identifier) {
    }

    /**
     * Sets no members on the controller.
     */
    @Override
    public void inject(CheckoutAnimationController controller) {
    }

    /**
     * Sets no members on the activity.
     */
    @Override
    public void inject(PaymentSettingsActivity activity) {
    }

    @Override
    public void inject(TxSuccessFragment fragment) {
      injectTxSuccessFragment(fragment);
    }

    @Override
    public void inject(PaymentSettingAdapter adapter) {
      injectPaymentSettingAdapter(adapter);
    }

    /**
     * Sets no members on the activity.
     */
    @Override
    public void inject(ReaderTroubleshootingActivity activity) {
    }

    @Override
    public void inject(ReaderModuleCoreState state) {
      injectReaderModuleCoreState(state);
    }

    @Override
    public void inject(ReaderNotFoundFragment fragment) {
      injectReaderNotFoundFragment(fragment);
    }

    /**
     * Unlike the other overloads, injects inline instead of calling a private helper.
     * toggleBluetoothUseCase() and bluetoothHelper() each build a BluetoothHelper, so the use case
     * and the field hold different helpers.
     */
    @Override
    public void inject(BtResetOptionFragment fragment) {
      BtResetOptionFragment_MembersInjector.injectGetBtResetOptionUiModelUseCase(fragment, new GetBtResetOptionUiModelUseCase());
      BtResetOptionFragment_MembersInjector.injectGetReaderMarketingNameUseCase(fragment, getReaderMarketingNameUseCase());
      BtResetOptionFragment_MembersInjector.injectToggleBluetoothUseCase(fragment, toggleBluetoothUseCase());
      BtResetOptionFragment_MembersInjector.injectBluetoothHelper(fragment, bluetoothHelper());
      BtResetOptionFragment_MembersInjector.injectBluetoothStateChangeHelper(fragment, Preconditions.checkNotNullFromComponent(readerEntryPoint.bluetoothStateChangeHelper()));
    }

    /**
     * Turns an integer id into one of the cached objects. It defers construction until DoubleCheck
     * or SingleCheck first calls get(), and reads the component's private builders at that time.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * The component that supplies builder methods and the entry point when get() runs.
       */
      private final ReaderAppSingletonComponentImpl readerAppSingletonComponentImpl;

      /**
       * Chooses the branch in get(). Valid values are 0 and 1, as assigned in initialize.
       */
      private final int id;

      public SwitchingProvider(ReaderAppSingletonComponentImpl readerAppSingletonComponentImpl,
          int id) {
        this.readerAppSingletonComponentImpl = readerAppSingletonComponentImpl;
        this.id = id;
      }

      /**
       * The unchecked cast is valid only because each id is paired with the matching generic type
       * in initialize: 0 with ReaderMfaPreferenceStorage, 1 with EndpointResolver.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // ReaderMfaPreferenceStorage 
          // Builds a new PreferenceStorageBuilder from the entry-point context. The SingleCheck
          // wrapper keeps the result.
          return (T) new ReaderMfaPreferenceStorage(readerAppSingletonComponentImpl.preferenceStorageBuilder());

          case 1: // EndpointResolver 
          // Builds the feature flag and reads the environment handler once. The DoubleCheck
          // wrapper keeps this resolver, so later changes in those sources are seen only through
          // the objects it holds.
          return (T) new EndpointResolver(readerAppSingletonComponentImpl.mergedCheckoutFeatureFlag(), Preconditions.checkNotNullFromComponent(readerAppSingletonComponentImpl.readerEntryPoint.environmentHandler()));

          // Any id other than 0 or 1 fails immediately with an AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
