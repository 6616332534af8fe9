/*
 * Picks a card brand from the leading digits of a number and checks the length that brand allows.
 * identificarCartao maps the prefix to an enum constant. getBandeira returns that constant's
 * display name only when ehValido accepts the length, and otherwise returns an empty string.
 */
package br.com.zalmetro.passenger.drivermachine.util;

public class CreditCardUtil {

    public static String getBandeira(String numeroCartao) {
        CartaoCreditoEnum cartaoCreditoEnum = identificarCartao(numeroCartao);
        if (cartaoCreditoEnum != null && cartaoCreditoEnum.ehValido(numeroCartao)) {
            return cartaoCreditoEnum.getBandeira();
        }

        return "";
    }

    public static CartaoCreditoEnum identificarCartao(String cardNumber) {
        // Verificar os dados passados
        if (!Util.ehVazio(cardNumber) && cardNumber.length() >= 13 && Util.ehNumeroValido(cardNumber)) {
            // This test runs first, so every number starting with 4 is Visa, whatever follows.
            if ("4".equals(cardNumber.substring(0, 1))) {
                return CartaoCreditoEnum.VISA;
            }

            int result = Integer.parseInt(cardNumber.substring(0, 2));
            if (result >= 51 && result <= 55) {
                return CartaoCreditoEnum.MASTERCARD;
            } else if (result == 36 || result == 38) {
                return CartaoCreditoEnum.DINERSCLUB;
            } else if (result == 34 || result == 37) {
                return CartaoCreditoEnum.AMEX;
            } else if (result == 35) {
                return CartaoCreditoEnum.JCB;
            } else if (result == 65 || "6011".equals(cardNumber.substring(0, 4))) {
                return CartaoCreditoEnum.DISCOVER;
            } else if ("6".equals(cardNumber.substring(0, 1)) || "1".equals(cardNumber.substring(0, 1))) {
                return CartaoCreditoEnum.HIPERCARD;
            }
        }
        return null;
    }

    public enum CartaoCreditoEnum {
        /**
         * The int in each constant serves only as the switch key in ehValido and getBandeira.
         */
        VISA(4), MASTERCARD(5), HIPERCARD(1), AMEX(3), DINERSCLUB(2), JCB(6), DISCOVER(7);

        private int cartao;

        CartaoCreditoEnum(int numero) {
            this.cartao = numero;
        }

        public boolean ehValido(String numeroCartao) {
            // Hipercard accepts any length, Amex needs 15, Diners 16 and Visa 13 or 16, while
            // MasterCard, JCB and Discover need 13. Example: a 16-digit number starting with 4
            // gets "Visa" from getBandeira, and a 15-digit one gets "".
            switch (cartao) {
                // Hipercard
                case 1:
                    return true;
                // Diners Club
                case 2:
                    return numeroCartao.length() == 16;
                // Amex
                case 3:
                    return numeroCartao.length() == 15;
                // Visa
                case 4:
                    return numeroCartao.length() == 13 || numeroCartao.length() == 16;
                // MasterCard
                case 5:
                    return numeroCartao.length() == 13;
                // JCB
                case 6:
                    return numeroCartao.length() == 13;
                // Discover
                case 7:
                    return numeroCartao.length() == 13;
                default:
                    return false;
            }
        }

        public String getBandeira() {
            switch (cartao) {
                // Hipercard
                case 1:
                    return "Hipercard";
                // Diners Club
                case 2:
                    return "Diners Club";
                // Amex
                case 3:
                    return "Amex";
                // Visa
                case 4:
                    return "Visa";
                // MasterCard
                case 5:
                    return "MasterCard";
                // JCB
                case 6:
                    return "JCB";
                // Discover
                case 7:
                    return "Discover";
                default:
                    return "";
            }
        }
    }

}
