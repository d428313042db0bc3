package com.obrato;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import standin.RouterStandIn;

/**
 * The app's start in its host, Robolectric (not a test: the README's start command names it).
 * It starts the stand-ins, puts the phone on the router's Wi-Fi (-Dwifi=off: no Wi-Fi), opens the
 * launcher activity and prints each screen and its texts. -Dphone=DIR: the phone's storage starts
 * as a copy of DIR; -Dusb=DIR: the router's USB disk is DIR, a partition for each folder.
 * -Dsteps="..." does what a user does, one step after another, separated by ';':
 * click:ID, set:ID=VALUE, item:ID=ROW, page:ID=N, refresh:ID, back, ok, cancel, rotate, wait:MS,
 * open:ActivityName (an Intent naming it), open:PostTermActivity=N (terminal N of the router's list),
 * offer:CODE,NAME (an update signed like the app) or offer:CODE,NAME,other (another signer),
 * where ID is a view's id name, or ID@ROW the one in row ROW of a list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must be set before launch so the first screen already sees Wi-Fi on or off.
        Host.network(!"off".equals(System.getProperty("wifi")));
        if (System.getProperty("phone") != null) {
            // Copied before launch so the app finds the files on its first read.
            copy(Paths.get(System.getProperty("phone")), Environment.getExternalStorageDirectory().toPath());
        }
        if (System.getProperty("usb") != null) {
            // Made absolute, so a relative DIR resolves against the directory the run starts in.
            RouterStandIn.usbRoot = new File(System.getProperty("usb")).getAbsoluteFile();
        }
        Host host = new Host();
        host.launch();
        // Startup gets a longer settle. Each later step gets 1500 ms.
        host.settle(4000);
        print(host, "启动");
        String steps = System.getProperty("steps", "");
        // Empty parts, such as one after a trailing ';', are skipped.
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            // Splits at the first ':' and then the first '='. "set:ssid=a=b" gives verb set, name
            // ssid and value "a=b". "back" gives an empty name and value.
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.substring(verb.length()).replaceFirst("^:", "");
            String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            String value = arg.substring(name.length()).replaceFirst("^=", "");
            try {
                run(host, verb, name, value);
            } catch (IllegalArgumentException e) {
                System.out.println("== " + step + ": " + e.getMessage());
                return;
            }
            host.settle(1500);
            print(host, step);
        }
    }

    private static void run(Host host, String verb, String name, String value) throws Exception {
        switch (verb) {
            case "click": host.click(name); break;
            case "set": host.set(name, value); break;
            case "item": host.item(name, Integer.parseInt(value)); break;
            case "page": host.page(name, Integer.parseInt(value)); break;
            case "refresh": host.refresh(name); break;
            case "back": host.back(); break;
            case "rotate": host.rotate(); break;
            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
            case "ok": host.dialogButton(-1); break;
            case "cancel": host.dialogButton(-2); break;
            // The milliseconds are the part before any '=', so wait:500 settles for 500 ms.
            case "wait": host.settle(Long.parseLong(name)); break;
            case "open":
                // open:PostTermActivity without =N falls through to a plain Intent.
                if (name.equals("PostTermActivity") && !value.isEmpty()) {
                    host.openPostTerm(Integer.parseInt(value));
                } else {
                    // Activity names are looked up in com.obrato.activity.
                    host.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.obrato.activity." + name));
                }
                break;
            case "offer":
                String[] offer = name.split(",");
                // Both CODE and NAME are required. Any third part other than "other" counts as the
                // same signer.
                Host.offer(Integer.parseInt(offer[0]), offer[1], offer.length > 2 && offer[2].equals("other"));
                break;
            default: throw new IllegalArgumentException("unknown step");
        }
    }

    /** Copies the folder from, its files and folders, into the folder to. */
    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Going through toString lets the source and target paths belong to different file
                // systems.
                Path copy = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(copy);
                } else {
                    // Files already in the target are overwritten. Files found only in the target
                    // are kept.
                    Files.copy(f, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * These count what has already been printed, so each print shows only new toasts and new
     * handed-out intents.
     */
    private int toasts, handedOut;

    private void print(Host host, String step) {
        System.out.println("== " + step + " -> " + host.screenName());
        System.out.print(host.texts());
        // At most one toast line is printed per step, even if several toasts appeared.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  (提示) " + host.toast());
        }
        for (; handedOut < host.handedOut.size(); handedOut++) { // to another app, as the installer
            System.out.println("  (交给其他应用) " + host.handedOut.get(handedOut));
        }
    }
}
