/*
 * Lists the named events and errors that callers pass to MetricLogger. The shown code turns a
 * constant into text with name() or toString(), so the identifier itself is what ends up in the
 * metric line or counter key.
 */
package com.amazon.myhabit.logging.det;

public enum MetricType {
	/**
	 * The trailing numbers match each constant's ordinal, so adding a constant anywhere but the
	 * end shifts them.
	 */
	ProductImageError, // 0
	SaleImageError, // 1
	ErrorInGetImageService, // 2
	DeptImageError, // 3
	EmptyDeptError, // 4
	TimeWaitedForNetworkConnetion, // 5
	LayoutChangeError, // 6
	NetworkConnectionWasNeverEstablished, // 7
	ServiceCallWasRetriedAndFailed, // 8
	ServiceCallWasRetriedAndSucceded, // 9
	/**
	 * Published by MetricLoggerDet.getStackTrace when the daily stack-trace budget is reached;
	 * renaming it changes the event name that is sent.
	 */
	StackStracesOverflow, // 10
	WriteToFileError, // 11
	ReadFromFileError, // 12
	CouldNotParseUriFromEmail, // 13
	InvalidDeepLink, // 14
	InvalidScheduledBannerLink, // 15
	MalformedRequest, // 16
	FailedToGetProductDetails, // 17
	FailedToGetSaleInformation, // 18
	FailedToAccessGridViewColumnWidth, // 19
	ProductSwatchImageError, // 20
	LinkStart, // 21
	LinkStartOnLogo, // 22
	LinkStartOnDetailPage, // 23
	LinkStartOnBrowse, // 24
	LinkStartOnGateway, // 25
	CartAddError, // 26
	CartGetError, // 27
	CartGetBuyabilityForAsinsError, // 28
	CartUpdateQuantityError, // 29
	CartDeleteError, // 30
	CartAddToWaitlistError, // 31
	ShareViaFb, // 32
	ShareViaPinterest, // 33
	ShareViaFbError, // 34
	ShareViaSdkFallbackToIntent, // 35
	SocialSharingEmptyLinkError, // 36
	CustomerIdNull, // 37
	GetCustomerInfoError, // 38
	SessionCount, // 39
	FailedtoFetchCustomerInfo, // 40
	ReceivedPushTokenFromGCM, // 41
	PushTokenRegisteredWithBackend, // 42
	RegisterMobilePushTokenFailed, // 43
	ValidGooglePlayServicesAPKNotFound, // 44
	PushNotSupportedOnDevice, // 45
	ShouldNotHappen, // 46
	GCMRegistrationFailed, // 47
	WaitlistMissed, // 48
	PushStart,// 49
	AdmRegFailed,// 50
	ScheduledContentFetchError, // 51
	LinkStartOnCategorySearch // 52
}
