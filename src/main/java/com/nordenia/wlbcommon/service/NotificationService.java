package com.nordenia.wlbcommon.service;

/**
 * The message service, which ServiceHelper names without an import: the one of
 * wlbcompanyplatform.service (the static actionStart/actionStop start and stop that service).
 */
public class NotificationService extends com.nordenia.wlbcompanyplatform.service.NotificationService {
}
