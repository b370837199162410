package uz.gamepos.agent.service

import com.sun.jna.Platform
import com.sun.jna.Pointer
import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinDef.LPARAM
import com.sun.jna.platform.win32.WinDef.LRESULT
import com.sun.jna.platform.win32.WinUser
import kotlin.concurrent.thread

/**
 * Swallows the system-wide shortcuts that leave the lock window (Windows keys, Alt+Tab, Alt+Esc,
 * Alt+F4, Ctrl+Esc) through a low-level keyboard hook, from block() until unblock().
 * Where there is no User32 (not Windows) both calls do nothing.
 */
object InputBlocker {
    @Volatile private var hookThreadId = 0

    private val keyboardProc = WinUser.LowLevelKeyboardProc { nCode, wParam, info ->
        val alt = info.flags and 0x20 != 0 // LLKHF_ALTDOWN
        val ctrl = User32.INSTANCE.GetAsyncKeyState(WinUser.VK_CONTROL).toInt() < 0
        val swallow = nCode >= 0 && when (info.vkCode) {
            0x5B, 0x5C -> true // left and right Windows keys
            0x09, 0x73 -> alt // Tab, F4
            0x1B -> alt || ctrl // Escape
            else -> false
        }
        if (swallow) LRESULT(1)
        else User32.INSTANCE.CallNextHookEx(null, nCode, wParam, LPARAM(Pointer.nativeValue(info.pointer)))
    }

    fun block() {
        if (!Platform.isWindows() || hookThreadId != 0) return
        thread(isDaemon = true, name = "InputBlocker") {
            hookThreadId = Kernel32.INSTANCE.GetCurrentThreadId()
            val hook = User32.INSTANCE.SetWindowsHookEx(
                WinUser.WH_KEYBOARD_LL, keyboardProc, Kernel32.INSTANCE.GetModuleHandle(null), 0
            )
            // The hook is called on this thread, so it needs a message loop until WM_QUIT.
            val msg = WinUser.MSG()
            while (User32.INSTANCE.GetMessage(msg, null, 0, 0) > 0) {
                User32.INSTANCE.TranslateMessage(msg)
                User32.INSTANCE.DispatchMessage(msg)
            }
            hook?.let { User32.INSTANCE.UnhookWindowsHookEx(it) }
        }
    }

    fun unblock() {
        val id = hookThreadId
        if (id == 0) return
        hookThreadId = 0
        User32.INSTANCE.PostThreadMessage(id, WinUser.WM_QUIT, null, null)
    }
}
