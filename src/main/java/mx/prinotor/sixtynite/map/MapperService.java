/*
 * Converts server response objects into the app's own models. The full reservation mapping joins
 * three sources: the reservation response, the availability option it was booked from, and the
 * chosen room and period ids, which select one room and one period out of that option's property.
 * The short overload copies only the reservation's own fields. The cancellation-reason mapping
 * keeps the input order and marks only the first entry differently.
 */
package mx.prinotor.sixtynite.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.CancelationReasons;
import mx.prinotor.sixtynite.controller.response.Phone;
import mx.prinotor.sixtynite.controller.response.Photo;

/**
 * Class to map some models
 *
 */
public class MapperService {

    /**
     * Requires roomId to match one of the property's rooms and periodId to match one of that
     * room's periods. Otherwise the lookup variable stays null and the next dereference throws a
     * NullPointerException. The property's address and rooms must also be non-null.
     */
    public static Reservation mapToReservation(mx.prinotor.sixtynite.controller.response.Reservation reservationDto,
                                               AvailabilityOption availabilityOption,
                                               Integer roomId, Integer periodId){
        Reservation reservation = new Reservation();
        // Only the ids of the type and the current state are kept, not the full nested objects.
        reservation.setTypeId(reservationDto.getType().getId());
        reservation.setEmail(reservationDto.getEmail());
        reservation.setArrivalTime(reservationDto.getArrivalTime());
        reservation.setCheckinTime(reservationDto.getCheckinTime());
        reservation.setCheckoutTime(reservationDto.getCheckoutTime());
        reservation.setCurrentTime(reservationDto.getCurrentTime());
        reservation.setCode(reservationDto.getCode());
        reservation.setCurrentStateId(reservationDto.getCurrentState().getId());
        reservation.setId(reservationDto.getId());
        reservation.setPaidFare(reservationDto.getPaidFare());
        reservation.setReservationTime(reservationDto.getReservationTime());
        // Contact email and phone are copied only when contact info exists. Otherwise they keep
        // the Reservation defaults.
        if (reservationDto.getContactInfo() != null) {
            reservation.setContactEmail(reservationDto.getContactInfo().getEmail());
            reservation.setContactPhone(reservationDto.getContactInfo().getPhone());
        }

        Property property = new Property();
        property.setId(availabilityOption.getProperty().getId());
        property.setName(availabilityOption.getProperty().getName());
        property.setLatitude(availabilityOption.getProperty().getLatitude());
        property.setLongitude(availabilityOption.getProperty().getLongitude());
        property.setMembership(availabilityOption.getProperty().isMembership());
        property.setUserMembership(availabilityOption.getMembership());
        String phoneNumber = "";
        if (availabilityOption.getProperty().getPhones() != null) {
            // The loop does not stop at the first match, so if several phones are marked primary,
            // the last one wins.
            for (Phone phone : availabilityOption.getProperty().getPhones()) {
                if (phone.isPrimary()) {
                    String cityCode = phone.getCityCode() != null ?  phone.getCityCode() : "";
                    // A four-character city code loses its first two characters. For example,
                    // "0155" becomes "55", so the result reads "(55) 12345678". Codes of any other
                    // length are kept as they are.
                    if (cityCode.length() == 4)
                        cityCode = cityCode.substring(2);
                    // A missing city code still produces the parentheses, so a number "12345678"
                    // with no code becomes "() 12345678".
                    phoneNumber = "("+ cityCode +") "+
                            (phone.getNumber() != null ? phone.getNumber() : "");
                }
            }
        }
        property.setPhoneNumber(phoneNumber);
        // The two address lines are joined with a single space.
        property.setAddress(availabilityOption.getProperty().getAddress().getAddress1() + " " +
                availabilityOption.getProperty().getAddress().getAddress2());
        reservation.setProperty(property);

        mx.prinotor.sixtynite.controller.response.Room roomDto = null;
        for (mx.prinotor.sixtynite.controller.response.Room _roomDto : availabilityOption.getProperty().getRooms()) {
            // equals compares the Integer values. Using == here could fail for ids outside the
            // small cached Integer range.
            if (_roomDto.getId().equals(roomId)) {
                roomDto = _roomDto;
                break;
            }
        }

        Room room = new Room();
        room.setId(roomDto.getId());
        room.setName(roomDto.getName());
        String urlImage = "";
        // Only the first photo is used, built as prefix + "." + suffix. With no photos the image
        // URL stays "".
        for (Photo photo : roomDto.getPhotos()) {
            urlImage = photo.getPrefix() + "." + photo.getSuffix();
            break;
        }
        room.setImageUrl(urlImage);
        reservation.setRoom(room);

        mx.prinotor.sixtynite.controller.response.ReservationPeriod reservationPeriodDto = null;
        for (mx.prinotor.sixtynite.controller.response.ReservationPeriod _reservationPeriodDto : roomDto.getReservationPeriods()) {
            // Same value-based Integer match as the room lookup, applied to the chosen room's
            // periods.
            if (_reservationPeriodDto.getId().equals(periodId)) {
                reservationPeriodDto = _reservationPeriodDto;
                break;
            }
        }

        ReservationPeriod reservationPeriod = new ReservationPeriod();
        reservationPeriod.setId(reservationPeriodDto.getId());
        reservationPeriod.setCheckin(reservationPeriodDto.getCheckin());
        reservationPeriod.setCheckout(reservationPeriodDto.getCheckout());
        reservationPeriod.setHours(reservationPeriodDto.getHours());
        reservationPeriod.setAmount(reservationPeriodDto.getAmount());
        reservationPeriod.setSpecialAmount(reservationPeriodDto.getSpecialAmount());
        reservationPeriod.setStay(reservationPeriodDto.getStay());
        reservationPeriod.setStayDescription(reservationPeriodDto.getStayDescription());
        reservation.setReservationPeriod(reservationPeriod);

        // The option's membership overrides the Reservation default only when it is present.
        if(availabilityOption.getMembership() !=null)
            reservation.setMembership(availabilityOption.getMembership());
        return reservation;
    }

    /**
     * Builds a partial reservation. Unlike the full overload, it leaves the current time, contact
     * info, property, room and period unset, so code reading those fields must handle their
     * absence.
     */
    public static Reservation mapToReservation(mx.prinotor.sixtynite.controller.response.Reservation reservationDto){
        Reservation reservation = new Reservation();
        reservation.setTypeId(reservationDto.getType().getId());
        reservation.setEmail(reservationDto.getEmail());
        reservation.setArrivalTime(reservationDto.getArrivalTime());
        reservation.setCheckinTime(reservationDto.getCheckinTime());
        reservation.setCheckoutTime(reservationDto.getCheckoutTime());
        reservation.setCode(reservationDto.getCode());
        reservation.setCurrentStateId(reservationDto.getCurrentState().getId());
        reservation.setId(reservationDto.getId());
        reservation.setPaidFare(reservationDto.getPaidFare());
        reservation.setReservationTime(reservationDto.getReservationTime());
        return reservation;
    }

    /**
     * A null input gives null and an empty input gives an empty list. Otherwise every reason is
     * copied in order, and only index 0 gets true as the last constructor argument. For example,
     * three reasons map to true, false and false.
     */
    public static List<CancelationReason> mapToCancellationReason(List<CancelationReasons> cancelationReasons){
        if(cancelationReasons != null){
            List<CancelationReason> cancellations = new ArrayList<>();
            for(int i = 0;i< cancelationReasons.size();i++){
                if(i!=0){
                    cancellations.add(new CancelationReason(cancelationReasons.get(i).getId(),
                            cancelationReasons.get(i).getReason(),cancelationReasons.get(i).getScreen(),false));
                }else{
                    cancellations.add(new CancelationReason(cancelationReasons.get(i).getId(),
                            cancelationReasons.get(i).getReason(),cancelationReasons.get(i).getScreen(),true));
                }
            }
            return cancellations;
        }return null;
    }
}
