/*
 * Checks that one catalogue reply parses into the chosen restaurant's menus and every restaurant's
 * foods. It also checks that an error reply parses into empty lists for all three models. Menu
 * parsing reads Common.restaurantID, so each test sets it before the calls.
 */
package com.pelnorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnorex.app.Model.FoodModel;
import com.pelnorex.app.Model.MenuModel;
import com.pelnorex.app.Model.RestaurantModel;

import java.util.List;

import org.junit.Test;

public class CatalogueTest extends AppTest {

    @Test
    public void menusOfTheChosenRestaurantAndFoodsOfAll() throws Exception {
        String catalogue = get("restaurants");
        // Set before parsing, because the two expected menus belong to restaurant 2, while the ten
        // foods below span restaurants 1 and 2.
        Common.restaurantID = "2";
        List<MenuModel> menus = MenuModel.populateFromDownload(catalogue);
        assertEquals(2, menus.size());
        assertEquals("Breakfast", menus.get(0).getMenuName());
        assertEquals("4", menus.get(1).getMenuID());

        List<FoodModel> foods = FoodModel.populateFromDownload(catalogue);
        assertEquals(10, foods.size());
        assertEquals("1", foods.get(0).getRestaurantID());
        assertEquals("Kerala Fish Curry", foods.get(2).getFoodName());
        assertEquals("2", foods.get(2).getMenuID());
        assertEquals("Masala Dosa", foods.get(7).getFoodName());
        assertEquals("2", foods.get(7).getRestaurantID());
        assertEquals("60", foods.get(7).getFoodPrice());
    }

    @Test
    public void errorReplyGivesEmptyLists() {
        // Not JSON at all; each parser is expected to return an empty list instead of throwing.
        String error = "ERROR: unable to reach the server";
        Common.restaurantID = "1";
        assertTrue(MenuModel.populateFromDownload(error).isEmpty());
        assertTrue(FoodModel.populateFromDownload(error).isEmpty());
        assertTrue(RestaurantModel.populateFromDownload(error).isEmpty());
    }
}
