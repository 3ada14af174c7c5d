/*
 * Registers every screen of the app as a route in one Compose navigation graph, with "root" as the
 * first screen shown. Each screen receives the same NavHostController and moves to other screens
 * by calling it with these route strings. Routes with {placeholders} declare typed arguments.
 * Their composables read those arguments from the back stack entry's bundle and fall back to 0 or
 * a default string if the bundle is null. The web route also takes optional query arguments that
 * pick the request method and the page title.
 */
package com.melteno.sdupan.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.melteno.sdupan.ui.screens.ActivityScreen
import com.melteno.sdupan.ui.screens.AffScreen
import com.melteno.sdupan.ui.screens.AnnouncementScreen
import com.melteno.sdupan.ui.screens.AccountScreen
import com.melteno.sdupan.ui.screens.BuyScreen
import com.melteno.sdupan.ui.screens.CdkeyScreen
import com.melteno.sdupan.ui.screens.ConsoleScreen
import com.melteno.sdupan.ui.screens.DevAccountScreen
import com.melteno.sdupan.ui.screens.DevHostDetailScreen
import com.melteno.sdupan.ui.screens.DevHostScreen
import com.melteno.sdupan.ui.screens.DevHubScreen
import com.melteno.sdupan.ui.screens.DevTicketDetailScreen
import com.melteno.sdupan.ui.screens.DevTicketScreen
import com.melteno.sdupan.ui.screens.DevTransferDetailScreen
import com.melteno.sdupan.ui.screens.DevTransferScreen
import com.melteno.sdupan.ui.screens.DeveloperScreen
import com.melteno.sdupan.ui.screens.DeviceScreen
import com.melteno.sdupan.ui.screens.DomainScreen
import com.melteno.sdupan.ui.screens.HelpScreen
import com.melteno.sdupan.ui.screens.HostDetailScreen
import com.melteno.sdupan.ui.screens.HostListScreen
import com.melteno.sdupan.ui.screens.OrderListScreen
import com.melteno.sdupan.ui.screens.PointsScreen
import com.melteno.sdupan.ui.screens.ProductsScreen
import com.melteno.sdupan.ui.screens.RankingScreen
import com.melteno.sdupan.ui.screens.RootScreen
import com.melteno.sdupan.ui.screens.ScanScreen
import com.melteno.sdupan.ui.screens.ThemeSettingScreen
import com.melteno.sdupan.ui.screens.TicketScreen
import com.melteno.sdupan.ui.screens.TransferScreen
import com.melteno.sdupan.ui.screens.WebScreen
import com.melteno.sdupan.ui.screens.ConsumeRecordScreen
import com.melteno.sdupan.ui.screens.RechargeRecordScreen
import com.melteno.sdupan.ui.screens.LoginScreen
import com.melteno.sdupan.ui.screens.RegisterScreen
import com.melteno.sdupan.ui.screens.decodeFields

/**
 * The default rememberNavController() keeps one controller across recompositions. A caller can
 * pass its own controller to drive or observe navigation from outside this graph.
 */
@Composable
fun AppNavHost(navController: NavHostController = rememberNavController()) {
    // The start destination must be one of the route strings declared below.
    NavHost(navController, startDestination = "root") {
        composable("root") { RootScreen(navController) }
        composable("products") { ProductsScreen(navController) }
        composable("login") { LoginScreen(navController) }
        composable("register") { RegisterScreen(navController) }
        composable("console") { ConsoleScreen(navController) }
        composable("host_list") { HostListScreen(navController) }
        // orderId is declared as IntType, so navigating to "host_detail/42" gives HostDetailScreen
        // the value 42. The ?: 0 fallback applies only when the entry carries no arguments bundle.
        composable(
            "host_detail/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.IntType })
        ) { entry ->
            HostDetailScreen(navController, entry.arguments?.getInt("orderId") ?: 0)
        }
        // This route follows the same pattern as host_detail: "buy/7" opens BuyScreen with cartId
        // 7.
        composable(
            "buy/{cartId}",
            arguments = listOf(navArgument("cartId") { type = NavType.IntType })
        ) { entry ->
            BuyScreen(navController, entry.arguments?.getInt("cartId") ?: 0)
        }
        composable("consume_record") { ConsumeRecordScreen(navController) }
        composable("orders") { OrderListScreen(navController) }
        composable("recharge_record") { RechargeRecordScreen(navController) }
        // The type segment is a free string that is passed unchanged. "points" is used only when
        // the arguments bundle is null, so the route itself still needs a segment after
        // "ranking/".
        composable("ranking/{type}", arguments = listOf(navArgument("type") { type = NavType.StringType })) { entry ->
            RankingScreen(navController, entry.arguments?.getString("type") ?: "points")
        }
        composable("activity") { ActivityScreen(navController) }
        composable("help") { HelpScreen(navController) }
        composable("account") { AccountScreen(navController) }
        composable("cdkey") { CdkeyScreen(navController) }
        composable("transfer") { TransferScreen(navController) }
        composable("domain") { DomainScreen(navController) }
        composable("points") { PointsScreen(navController) }
        composable("aff") { AffScreen(navController) }
        composable("developer") { DeveloperScreen(navController) }
        composable("theme_setting") { ThemeSettingScreen(navController) }
        composable("ticket") { TicketScreen(navController) }
        composable("dev_hub") { DevHubScreen(navController) }
        composable("scan") { ScanScreen(navController) }
        // 开发者中心：主机 / 工单 / 转移 / 账户
        composable("dev_host") { DevHostScreen(navController) }
        // This route mirrors host_detail with the same IntType orderId, but it opens the
        // developer-center detail screen.
        composable(
            "dev_host_detail/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.IntType })
        ) { entry ->
            DevHostDetailScreen(navController, entry.arguments?.getInt("orderId") ?: 0)
        }
        composable("dev_ticket") { DevTicketScreen(navController) }
        // The ticket id comes from the path, for example "dev_ticket_detail/15" gives 15.
        composable(
            "dev_ticket_detail/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) { entry ->
            DevTicketDetailScreen(navController, entry.arguments?.getInt("id") ?: 0)
        }
        composable("dev_transfer") { DevTransferScreen(navController) }
        // The transfer id is parsed as an Int the same way as the other detail routes.
        composable(
            "dev_transfer_detail/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) { entry ->
            DevTransferDetailScreen(navController, entry.arguments?.getInt("id") ?: 0)
        }
        composable("dev_account") { DevAccountScreen(navController) }
        // 设备管理页
        composable("devices") { DeviceScreen(navController) }
        // The announcement id is an IntType path argument and defaults to 0 only when the bundle
        // is missing.
        composable(
            "announcement/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) { entry ->
            AnnouncementScreen(navController, entry.arguments?.getInt("id") ?: 0)
        }
        // post 非空时以 POST 方式打开，字段由 decodeFields 解析；url 为空则直接返回
        composable(
            "web/{url}?post={post}&title={title}",
            arguments = listOf(
                navArgument("url") { type = NavType.StringType },
                navArgument("post") { type = NavType.StringType; defaultValue = ""; nullable = true },
                navArgument("title") { type = NavType.StringType; defaultValue = "控制面板"; nullable = true }
            )
        ) { entry ->
            val rawUrl = entry.arguments?.getString("url") ?: ""
            // post is nullable with a default of "", so it covers three cases: an omitted
            // argument, an explicit null, and an empty value. The ?: "" turns all three into an
            // empty string.
            val post = entry.arguments?.getString("post") ?: ""
            // A blank title falls back to the same default as the argument declaration. For
            // example, "web/x?title=" shows "控制面板".
            val title = entry.arguments?.getString("title")?.takeIf { it.isNotBlank() } ?: "控制面板"
            // url fills a single path segment, so a caller must URI-encode a full address before
            // building the route; otherwise its "/" characters would not match this pattern.
            if (rawUrl.isBlank()) {
                navController.popBackStack()
            } else {
                // A blank post yields GET with an empty field map. Any other value is handed to
                // decodeFields, and its result is sent as the POST fields.
                WebScreen(
                    navController, rawUrl, title,
                    method = if (post.isBlank()) "GET" else "POST",
                    postFields = if (post.isBlank()) emptyMap() else decodeFields(post)
                )
            }
        }
    }
}
