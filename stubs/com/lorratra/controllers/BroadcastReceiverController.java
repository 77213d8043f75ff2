// Stand-in for the ad SDK's BroadcastReceiverController: a controller with no behaviour, no service behind it.
package com.lorratra.controllers;

import com.controllers.Controller;

public class BroadcastReceiverController extends Controller {
}
