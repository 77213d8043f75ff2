// Stand-in for the ad SDK's AlarmController: a controller with no behaviour, no service behind it.
package com.lorratra.controllers;

import com.controllers.Controller;

public class AlarmController extends Controller {
}
